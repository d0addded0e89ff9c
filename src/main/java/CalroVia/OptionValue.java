package CalroVia;

/**
 * A value given to an Option on the command line.
 */
public class OptionValue {

    private final String value;

    private OptionValue(String value) {
        this.value = value;
    }

    public static OptionValue of(String value) {
        return new OptionValue(value);
    }

    public String getValue() {
        return this.value;
    }
}
