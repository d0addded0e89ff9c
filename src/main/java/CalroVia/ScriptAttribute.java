package CalroVia;

/**
 * An attribute of a script element: its prefix (namespace, "" if none), local name and value.
 */
public class ScriptAttribute {

    private String prefix;
    private String name;
    private String value;

    public ScriptAttribute(String qualifiedName, String value) {
        int colon = qualifiedName.indexOf(':');
        this.prefix = colon < 0 ? "" : qualifiedName.substring(0, colon);
        this.name = qualifiedName.substring(colon + 1);
        this.value = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
