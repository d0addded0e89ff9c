package CalroVia;

/**
 * A field that links to another record.
 */
class LinkField extends FieldHeader
{
  LinkField(long size, int type, boolean readOnly, boolean hidden)
  {
    super(size, type, readOnly, hidden);
  }
}
