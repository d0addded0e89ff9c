package CalroVia;

/**
 * The rsb:script keyword: the whole script, or (with method="GET|POST|...") the branch that
 * runs only when the script is run for that method. After an rsb:info, the input item must
 * hold the inputs that the info marks required.
 */
public class ScriptBlockKeyword extends KeywordStatement {

    static final KeywordTag tag = new KeywordTag("script", "rsb:script", "api:script", "arc:script");

    private final String method;

    public ScriptBlockKeyword(ScriptNode node) {
        super(tag, node);
        this.method = node.getAttribute("method");
    }

    @Override
    public void execute(Connection3 context) throws ServiceException {
        if (method != null && !method.equalsIgnoreCase(context.getMethod())) return;
        super.execute(context);
    }

    @Override
    protected void run(Connection3 context) throws ServiceException {
        for (ScriptNode child : node.getChildren()) {
            if (child.statement == null) continue;
            child.statement.execute(context);
            if (child.statement instanceof InfoScript) {
                ((InfoScript) child.statement).getScript().checkInputs(context.getParamMap(Connection3.INPUT_ITEM));
            }
        }
    }
}
