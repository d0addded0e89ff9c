package CalroVia;

import java.util.ArrayList;

/**
 * The parameters bound to a statement, in order.
 */
public class ParamList extends ArrayList<Object>
{
}
