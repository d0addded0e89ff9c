/*
 * Statement holding literal rows of strings along with a value type; cloning shares the rows
 * array, clones each child and sets the original as the clone's parent.
 */
package CalroVia;

class ValuesStatement extends StatementBase {
  private String[][] rows;
  private ValueType type;

  public ValuesStatement(String[][] rows, ValueType type) {
    super(1);
    this.rows = rows;
    this.type = type;
  }

  @Override
  public Object clone() {
    ValuesStatement clone = new ValuesStatement(this.rows, this.type);
    for (SelectStatement item : this.getChildren()) {
      clone.addChild((SelectStatement) item.clone());
    }
    clone.setParent(this);
    return clone;
  }

  public ValueType getType() {
    return type;
  }

  public String[][] getRows() {
    return rows;
  }
}
