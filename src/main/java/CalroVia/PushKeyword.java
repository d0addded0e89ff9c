package CalroVia;

/**
 * The rsb:push keyword: pushes the item item= (default: the default item) to the script's
 * output; with op=, runs that operation with the item input= (default: the default item) as
 * its input (through ExecutableOperation) and pushes each item it pushes.
 */
public class PushKeyword extends KeywordStatement {

    static final KeywordTag tag = new KeywordTag("push", "rsb:push", "api:push", "arc:push");

    private final ScriptExpression op;
    private final ScriptExpression input;
    private final ScriptExpression item;

    public PushKeyword(ScriptNode node) throws SourceLocationException {
        super(tag, node);
        ScriptExpression[] attributes = readAttributes("op", "input", "item");
        op = attributes[0];
        input = attributes[1];
        item = attributes[2];
    }

    @Override
    protected void run(final Connection3 context) throws ServiceException {
        if (op == null) {
            context.push(item == null ? context.getDefaultItem() : context.getParamMap(item.evaluate(context)));
        } else {
            ChoiceRecord in = input == null ? context.getDefaultItem() : context.getParamMap(input.evaluate(context));
            context.runOperation(op.evaluate(context), in, new ScriptSource() {
                @Override
                public void executeNext(Connection3 c, ParamMap row) throws ServiceException {
                    context.push(row);
                }
            });
        }
    }
}
