package CalroVia;

/**
 * A parameter of a vCard property.
 */
class PropertyParam {
    String name;
    String value;

    /** The value as written in a card: quoted when it holds ':' or ';' (RFC 6350 3.3). */
    String getValue() {
        return value.indexOf(':') >= 0 || value.indexOf(';') >= 0 ? "\"" + value + "\"" : value;
    }
}
