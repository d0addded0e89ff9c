package CalroVia;

public class CommandLineParser {

    private OptionSet definition;
    private ParsedArgs result;

    public ParsedArgs parse(OptionSet def, String[] args) throws QueryException {
        for (Option opt : def.getOptions()) {
            opt.reset();
        }
        this.definition = def;
        this.result = new ParsedArgs();
        if (args == null) {
            args = new String[0];
        }
        for (int i=0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("--") || arg.startsWith("-")) {
                String name = arg;
                if (!def.hasOption(name)) {
                    throw new QueryException(
                        "CommandLineParser", Messages.format(Messages.UNKNOWN_OPTION, new String[]{name}));
                }
                Option opt = this.definition.getOption(name);
                if (opt.takesValue()) {
                    boolean hasvalue = false;
                    arg = null;
                    if (i < args.length - 1) {
                        arg = args[i+1];
                    }
                    if (arg != null) { //valid input
                        hasvalue = (
                            !arg.startsWith("--") && 
                            !arg.startsWith("-") || 
                            !def.hasOption(arg)
                            );
                    }
                    if (hasvalue) { 
                        opt.addValue(OptionValue.of(arg));
                        i++;
                    }
                    else if (!opt.isValueOptional()) {
                        throw new QueryException(
                            "CommandLineParser", 
                            Messages.format(Messages.MISSING_VALUE, new String[]{name}));
                    }
                }
                this.result.add(opt);
            }
        }
        for (Option opt : this.definition.getOptions()) {
            if (opt.isRequired()) {
                if (0 == opt.getValues().size()) {
                    throw new QueryException(
                        "CommandLineParser", 
                        Messages.format(Messages.MISSING_VALUE, new String[]{opt.getName()}));
                }
            }
        }
        return this.result;
    }


}
