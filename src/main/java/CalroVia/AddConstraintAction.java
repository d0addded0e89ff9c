package CalroVia;

/**
 * ADD [CONSTRAINT name] PRIMARY KEY | UNIQUE | CHECK ...
 */
public class AddConstraintAction extends AlterAction
{
  private final TableRef name;
  private final ConstraintDefinition constraint;

  public AddConstraintAction(TableRef name, ConstraintDefinition constraint)
  {
    this.name = name;
    this.constraint = constraint;
  }

  public AddConstraintAction(ConstraintDefinition constraint)
  {
    this(null, constraint);
  }

  /**
   * @return the constraint's name, or null
   */
  public TableRef getName()
  {
    return name;
  }

  public ConstraintDefinition getConstraint()
  {
    return constraint;
  }
}
