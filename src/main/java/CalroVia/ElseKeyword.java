package CalroVia;

/**
 * The rsb:else keyword: the body that a preceding keyword (such as rsb:match) runs when its
 * condition fails.
 */
public class ElseKeyword extends KeywordStatement {

    static final KeywordTag tag = new KeywordTag("else", "rsb:else", "api:else", "arc:else");

    public ElseKeyword(ScriptNode node) {
        super(tag, node);
    }

    @Override
    protected void run(Connection3 context) throws ServiceException {
        context.executeChildren(node);
    }

    @Override
    public void generate(NameUtils gen) throws ServiceException {
        for (ScriptNode child : node.getChildren()) {
            if (child.statement != null) child.statement.generate(gen);
        }
    }
}
