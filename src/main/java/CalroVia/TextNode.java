/*
 * Statement node that holds only raw SQL text; accept ignores the visitor, so visitors find
 * nothing inside it.
 */
package CalroVia;

final class TextNode
  extends SqlStatement
{
  private String text;


  public TextNode(String sql)
    throws Exception
  {
    super(null);
    this.text = sql;
  }


  private TextNode()
  {
    super(null);
  }


  @Override
  public void accept(NodeVisitor visitor)
    throws Exception
  {
  }


  @Override
  public Object clone()
  {
    // Builds through the private constructor and copyFrom, which casts the source to TextNode and
    // copies its text reference.
    TextNode copy = new TextNode();
    copy.copyFrom(this);
    return copy;
  }


  @Override
  protected void copyFrom(SqlStatement other)
  {
    super.copyFrom(other);
    this.text = ((TextNode) other).text;
  }
}
