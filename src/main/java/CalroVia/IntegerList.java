package CalroVia;

import java.util.ArrayList;

/**
 * A list of texts (the segments of a dotted name, registered keys and paths).
 */
class IntegerList extends ArrayList<String>
{
}
