package CalroVia;

/**
 * The header of a field of a record layout: its size, its type and whether it is read-only or
 * hidden. (HeaderBase is a packet header.)
 */
class FieldHeader
{
  protected long size;
  protected int type;
  protected boolean readOnly;
  protected boolean hidden;

  FieldHeader(long size, int type, boolean readOnly, boolean hidden)
  {
    this.size = size;
    this.type = type;
    this.readOnly = readOnly;
    this.hidden = hidden;
  }

  public long getSize()
  {
    return size;
  }

  public int getType()
  {
    return type;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public boolean isHidden()
  {
    return hidden;
  }
}
