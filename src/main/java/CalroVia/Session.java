package CalroVia;

import java.util.Hashtable;

/**
 * The state a connection keeps between the statements that run on it
 * (cookies, the user token, the token list, ...), one per Connection2.
 */
public class Session extends Hashtable<String, Object>
{
}
