package CalroVia;

/**
 * What a statement is compiled with: the hint a statement gives the compiler (HintedStatement).
 */
class CompileContext
{
  private StatementHint hint;

  public StatementHint getHint()
  {
    return hint;
  }

  public void setHint(StatementHint hint)
  {
    this.hint = hint;
  }
}
