package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The options a command line may give (CommandLineParser), in order. An argument names an option
 * as --name or -name, in any case.
 */
public class OptionSet {

    private final List<Option> options = new ArrayList<Option>();

    public OptionSet add(Option option) {
        this.options.add(option);
        return this;
    }

    public List<Option> getOptions() {
        return this.options;
    }

    public boolean hasOption(String arg) {
        return getOption(arg) != null;
    }

    /** The option an argument names, or null. */
    public Option getOption(String arg) {
        String name = arg.startsWith("--") ? arg.substring(2) : arg.startsWith("-") ? arg.substring(1) : arg;
        for (Option option : this.options) {
            if (StringUtils.equalsIgnoreCase(option.getName(), name)) {
                return option;
            }
        }
        return null;
    }

    /** The help text: a line per option with its name and help. */
    public String getHelp() {
        StringBuilder help = new StringBuilder();
        for (Option option : this.options) {
            help.append(String.format("  --%-20s %s%n", option.getName() + (option.takesValue() ? (option.isValueOptional() ? " [value]" : " value") : ""), option.getHelp()));
        }
        return help.toString();
    }
}
