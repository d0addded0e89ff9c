package CalroVia;

/**
 * The rsb:push keyword: pushes the item item= (default: the default item) to the script's
 * output; with op=, runs that operation with the item input= (default: the default item) as
 * its input and pushes each item it pushes.
 */
public class PushKeyword implements ScriptKeyword, ScriptStatement {

    static final KeywordTag tag = new KeywordTag("push", "rsb:push", "api:push", "arc:push");

    private final ScriptNode node;
    private final String name;
    private ScriptExpression op;
    private ScriptExpression input;
    private ScriptExpression item;

    public PushKeyword(ScriptNode node) throws SourceLocationException {
        this.node = node;
        this.name = tag.nameFor(node);
        for (ScriptAttribute a : node.attributes) {
            if (a.getName().equalsIgnoreCase("op")) op = new ScriptExpression(a.getValue(), node);
            else if (a.getName().equalsIgnoreCase("input")) input = new ScriptExpression(a.getValue(), node);
            else if (a.getName().equalsIgnoreCase("item")) item = new ScriptExpression(a.getValue(), node);
            else throw new SourceLocationException(name, "Unknown attribute " + a.getName() + ".", node);
        }
    }

    @Override
    public void execute(final Connection3 context) throws ServiceException {
        context.setLine(node.line);
        context.enter(this);
        try {
            if (op == null) {
                context.push(item == null ? context.getDefaultItem() : context.getParamMap(item.evaluate(context)));
            } else {
                ChoiceRecord in = input == null ? context.getDefaultItem() : context.getParamMap(input.evaluate(context));
                context.runOperation(op.evaluate(context), in, new RecordHandler() {
                    @Override
                    public void handle(ChoiceRecord row) throws ServiceException {
                        context.push(row);
                    }
                });
            }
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
