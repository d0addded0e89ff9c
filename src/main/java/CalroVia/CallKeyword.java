package CalroVia;

/**
 * The rsb:call keyword: runs the operation op= with the item input= (default: the default
 * item) as its input, and runs its body once for each item the operation pushes, with that
 * item named out= (default "_out") and made the default item.
 */
public class CallKeyword implements ScriptKeyword, ScriptStatement {

    static final KeywordTag tag = new KeywordTag("call", "rsb:call", "api:call", "arc:call");

    private final ScriptNode node;
    private final String name;
    private ScriptExpression op;
    private ScriptExpression input;
    private ScriptExpression out;

    public CallKeyword(ScriptNode node) throws SourceLocationException {
        this.node = node;
        this.name = tag.nameFor(node);
        for (ScriptAttribute a : node.attributes) {
            if (a.getName().equalsIgnoreCase("op")) op = new ScriptExpression(a.getValue(), node);
            else if (a.getName().equalsIgnoreCase("input")) input = new ScriptExpression(a.getValue(), node);
            else if (a.getName().equalsIgnoreCase("out")) out = new ScriptExpression(a.getValue(), node);
            else throw new SourceLocationException(name, "Unknown attribute " + a.getName() + ".", node);
        }
        if (op == null) throw new SourceLocationException(name, "The attribute 'op' must be specified for a " + name + ".", node);
    }

    @Override
    public void execute(final Connection3 context) throws ServiceException {
        context.setLine(node.line);
        context.enter(this);
        try {
            ChoiceRecord in = input == null ? context.getDefaultItem() : context.getParamMap(input.evaluate(context));
            final String outName = out == null ? "_out" : out.evaluate(context);
            context.runOperation(op.evaluate(context), in, new RecordHandler() {
                @Override
                public void handle(ChoiceRecord row) throws ServiceException {
                    context.setItem(outName, row);
                    String previous = context.setDefaultItem(outName);
                    try {
                        context.executeChildren(node);
                    } finally {
                        context.setDefaultItem(previous);
                    }
                }
            });
        } catch (ServiceException ex) {
            context.onError(this, ex);
            throw ex;
        } finally {
            context.leave(this);
        }
    }

    @Override
    public void generate(NameUtils gen) throws ServiceException {
        gen.write(getName());
    }

    @Override
    public String getName() {
        return name;
    }
}
