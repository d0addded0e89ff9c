package CalroVia;

/**
 * Gets the properties a VCardReader reads: each property, then each of its parameters.
 */
interface VCardListener {
    void addProperty(String name, String text);

    /** A parameter (lower-case name) of the property added last. */
    void updateProperty(String name, String value);
}
