package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of a command line (CommandLineParser): its name, its help text, whether it takes a
 * value (which may be optional) and whether it is required, and the values the last parse gave it.
 */
public class Option {

    private final String name;
    private final String help;
    private final boolean takesValue;
    private final boolean valueOptional;
    private final boolean required;
    private final List<OptionValue> values = new ArrayList<OptionValue>();

    public Option(String name, String help, boolean takesValue, boolean valueOptional, boolean required) {
        this.name = name;
        this.help = help;
        this.takesValue = takesValue;
        this.valueOptional = valueOptional;
        this.required = required;
    }

    public String getName() {
        return this.name;
    }

    public String getHelp() {
        return this.help;
    }

    public boolean takesValue() {
        return this.takesValue;
    }

    public boolean isValueOptional() {
        return this.valueOptional;
    }

    public boolean isRequired() {
        return this.required;
    }

    /** Forgets the values of the last parse. */
    public void reset() {
        this.values.clear();
    }

    public void addValue(OptionValue value) {
        this.values.add(value);
    }

    public List<OptionValue> getValues() {
        return this.values;
    }
}
