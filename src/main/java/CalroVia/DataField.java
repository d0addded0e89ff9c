package CalroVia;

/**
 * The encapsulated content of a CMS SignedData (a SEQUENCE: the content type and the
 * content), kept as its bytes; made in the session its payload belongs to.
 */
class DataField extends BaseCodec
{
  final Session2 session;

  DataField()
  {
    this(null);
  }

  DataField(Session2 session)
  {
    super(0x30);
    this.session = session;
  }
}
