package CalroVia;

/**
 * The rsb:else keyword: the body that a preceding keyword (such as rsb:match) runs when its
 * condition fails.
 */
public class ElseKeyword implements ScriptKeyword, ScriptStatement {

    static final KeywordTag tag = new KeywordTag("else", "rsb:else", "api:else", "arc:else");

    private final ScriptNode node;
    private final String name;

    public ElseKeyword(ScriptNode node) {
        this.node = node;
        this.name = tag.nameFor(node);
    }

    @Override
    public void execute(Connection3 context) throws ServiceException {
        context.setLine(node.line);
        context.enter(this);
        try {
            context.executeChildren(node);
        } catch (ServiceException ex) {
            context.onError(this, ex);
            throw ex;
        } finally {
            context.leave(this);
        }
    }

    @Override
    public void generate(NameUtils gen) throws ServiceException {
        for (ScriptNode child : node.getChildren()) {
            if (child.statement != null) child.statement.generate(gen);
        }
    }

    @Override
    public String getName() {
        return name;
    }
}
