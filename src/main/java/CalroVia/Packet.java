package CalroVia;

import java.io.Serializable;

/**
 * A packet that is handed on in its serialized form.
 */
class Packet implements Serializable
{
}
