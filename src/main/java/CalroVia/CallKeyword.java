package CalroVia;

/**
 * The rsb:call keyword: runs the operation op= with the item input= (default: the default
 * item) as its input (through ExecutableOperation), and runs its body once for each item the
 * operation pushes, with that item named out= (default "_out") and made the default item.
 */
public class CallKeyword extends KeywordStatement {

    static final KeywordTag tag = new KeywordTag("call", "rsb:call", "api:call", "arc:call");

    private final ScriptExpression op;
    private final ScriptExpression input;
    private final ScriptExpression out;

    public CallKeyword(ScriptNode node) throws SourceLocationException {
        super(tag, node);
        ScriptExpression[] attributes = readAttributes("op", "input", "out");
        op = attributes[0];
        input = attributes[1];
        out = attributes[2];
        if (op == null) throw new SourceLocationException(name, "The attribute 'op' must be specified for a " + name + ".", node);
    }

    @Override
    protected void run(final Connection3 context) throws ServiceException {
        ChoiceRecord in = input == null ? context.getDefaultItem() : context.getParamMap(input.evaluate(context));
        final String outName = out == null ? "_out" : out.evaluate(context);
        context.runOperation(op.evaluate(context), in, new ScriptSource() {
            @Override
            public void executeNext(Connection3 c, ParamMap row) throws ServiceException {
                context.setItem(outName, row);
                String previous = context.setDefaultItem(outName);
                try {
                    context.executeChildren(node);
                } finally {
                    context.setDefaultItem(previous);
                }
            }
        });
    }
}
