package CalroVia;

/**
 * The rsb:script keyword: the whole script, or (with method="GET|POST|...") the branch that
 * runs only when the script is run for that method. After an rsb:info, the input item must
 * hold the inputs that the info marks required.
 */
public class ScriptBlockKeyword implements ScriptKeyword, ScriptStatement {

    static final KeywordTag tag = new KeywordTag("script", "rsb:script", "api:script", "arc:script");

    private final ScriptNode node;
    private final String name;
    private final String method;

    public ScriptBlockKeyword(ScriptNode node) {
        this.node = node;
        this.name = tag.nameFor(node);
        this.method = node.getAttribute("method");
    }

    @Override
    public void execute(Connection3 context) throws ServiceException {
        if (method != null && !method.equalsIgnoreCase(context.getMethod())) return;
        context.setLine(node.line);
        context.enter(this);
        try {
            for (ScriptNode child : node.getChildren()) {
                if (child.statement == null) continue;
                child.statement.execute(context);
                if (child.statement instanceof InfoScript) {
                    ((InfoScript) child.statement).getScript().checkInputs(context.getParamMap(Connection3.INPUT_ITEM));
                }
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
