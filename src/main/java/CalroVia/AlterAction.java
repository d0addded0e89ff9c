package CalroVia;

/**
 * One action of an ALTER TABLE statement, as a dialect parses it (SqlVisitor.visitOrderBy) and
 * writes it (SqlVisitor.visitOrderItem).
 */
public abstract class AlterAction
{
}
