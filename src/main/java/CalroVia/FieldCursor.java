/*
 * Pairs a FieldHeader with a position, copying its size, type, read-only and hidden flags at
 * construction, so later header changes do not show in these copies.
 */
package CalroVia;

class FieldCursor
{
  private FieldHeader field;
  long size;
  long position;
  int type;
  boolean hidden;
  boolean readOnly;

  public FieldCursor(FieldHeader field, long position)
  {
    this.field = field;
    this.size = field.getSize();
    this.position = position;
    this.type = field.getType();
    this.readOnly = field.isReadOnly();
    this.hidden = field.isHidden();
  }

  public boolean isLinkField()
  {
    return field instanceof LinkField;
  }

  public FieldHeader getField()
  {
    return field;
  }
}
