package CalroVia;

/**
 * A keyword that is a statement: it keeps its script node and the name it was written with.
 * It runs as the node's line, entered into and left from the context around its body, an
 * error reported to the context before it goes on; it writes itself as its name.
 */
public abstract class KeywordStatement implements ScriptKeyword, ScriptStatement {

    protected final ScriptNode node;
    protected final String name;

    protected KeywordStatement(KeywordTag tag, ScriptNode node) {
        this.node = node;
        this.name = tag.nameFor(node);
    }

    /// The expressions of the node's attributes, in the order of the names (null for one that
    /// is not there); names are matched without regard to case, and an attribute of another
    /// name is an error.
    ///
    protected ScriptExpression[] readAttributes(String... names) throws SourceLocationException {
        ScriptExpression[] values = new ScriptExpression[names.length];
        for (ScriptAttribute a : node.attributes) {
            int i = 0;
            while (i < names.length && !a.getName().equalsIgnoreCase(names[i])) i++;
            if (i == names.length) throw new SourceLocationException(name, "Unknown attribute " + a.getName() + ".", node);
            values[i] = new ScriptExpression(a.getValue(), node);
        }
        return values;
    }

    @Override
    public void execute(Connection3 context) throws ServiceException {
        context.setLine(node.line);
        context.enter(this);
        try {
            run(context);
        } catch (ServiceException ex) {
            context.onError(this, ex);
            throw ex;
        } finally {
            context.leave(this);
        }
    }

    /// What the keyword does once it is entered.
    ///
    protected abstract void run(Connection3 context) throws ServiceException;

    @Override
    public void generate(NameUtils gen) throws ServiceException {
        gen.write(getName());
    }

    @Override
    public String getName() {
        return name;
    }
}
