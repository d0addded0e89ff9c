package CalroVia;

/**
 * The formats a ResultWriter reads: which of the writer classes ResultWriter.create makes.
 */
public enum ResultFormat
{
  JSON,
  JSON_STREAM,
  JSON_STREAM_AGGREGATES,
  JSON_STREAM_INDEXED,
  JSON_STREAM_FLATTEN,
  XML,
  XML_STREAM,
  XML_STREAM_AGGREGATES,
  XML_STREAM_FLATTEN,
  XML_STREAM_INDEXED,
  FILEWRITER,
  CSV,
  RAW
}
