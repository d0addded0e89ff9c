package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The options a command line gave (CommandLineParser), each with its values.
 */
public class ParsedArgs {

    private final List<Option> options = new ArrayList<Option>();

    public void add(Option option) {
        if (!this.options.contains(option)) {
            this.options.add(option);
        }
    }

    public boolean has(String name) {
        return find(name) != null;
    }

    /** The last value given to the option, or the default when it has none. */
    public String getValue(String name, String defaultValue) {
        Option option = find(name);
        if (option == null || option.getValues().isEmpty()) {
            return defaultValue;
        }
        return option.getValues().get(option.getValues().size() - 1).getValue();
    }

    private Option find(String name) {
        for (Option option : this.options) {
            if (StringUtils.equalsIgnoreCase(option.getName(), name)) {
                return option;
            }
        }
        return null;
    }
}
