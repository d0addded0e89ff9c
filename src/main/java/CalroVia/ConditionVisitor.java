package CalroVia;

/**
 * Visits the comparisons of a condition tree.
 */
public interface ConditionVisitor
{
  void visit(Comparison comparison) throws Exception;
}
