package CalroVia;

import java.util.ArrayList;

/**
 * The page tokens of a paged read (the offsets of the pages still to fetch), kept in the
 * connection's session between the calls that read the pages.
 */
public class TokenList extends ArrayList<String>
{
}
