package CalroVia;

/**
 * SAX handler that passes parser events to a StreamParserListener
 */
class StreamParserHandler extends XmlStreamParser {
  private StreamParserListener listener = null;
  private StringBuffer textBuffer = null;
  private int depth = 0;

  /**
   * With a null listener nothing is buffered and element events are ignored.
   */
  public StreamParserHandler(StreamParserListener listener, Object streamTypeCallback) {
    super(null, streamTypeCallback);
    setValidating(false);

    this.listener = listener;
    if (listener != null) textBuffer = new StringBuffer();
  }

  @Override
  public void characters(String ch) throws CodecException {
    if (ch == null || ch.length() == 0) return; // NOP


    // pass the text on one character at a time
    for (int i = 0; i < ch.length(); i++) {
      char cc = ch.charAt(i);
      if (textBuffer != null) textBuffer.append(cc);


      super.characters(ch.substring(i, i + 1));
      onCharacter();
    
    }
  }

  @Override
  public void reset() {
    // Clears depth and buffered text so a reused handler starts a new stream from scratch.
    depth = 0;
    if (textBuffer != null) textBuffer.setLength(0);
    super.reset();
  }


  /**
   * Returns and clears the buffer, so each callback receives only the text since the previous one.
   */
  private String takeText() {
    String s = textBuffer.toString();
    textBuffer.setLength(0);
    return s;
  }


  @Override
  public void startElement(String namespaceURI, // Namespace URI
      String localName, // Name of tag without namespace
      String fullName, // Full, unresolved name of tag (with namespace)
      boolean isVoidElement // vs start element
  ) {
    if (listener == null) return;

    // Depth 0 means no element is open yet. A wrong root records error 603, but the listener still
    // gets onStreamStart.
    if (depth == 0) {
      // the outermost element must be <stream:stream>

      if (!localName.equalsIgnoreCase("stream") || !namespaceURI.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
        String errMsg = "XML data is invalid: expected \"stream\" open tag but found \"" + localName + "\".";
        this.setError(new CodecException(603, errMsg));
      }

      listener.onStreamStart(takeText());
    }

    depth++;
  }


  @Override
  public void endElement(String namespaceURI, // Namespace URI
      String localName, // Name of tag without namespace
      String fullName, // Full, unresolved name of tag (with namespace)
      boolean isVoidElement // vs end element
  ) {
    if (listener == null) return;

    depth--;
    // Depth 0 means the root closed. Depth 1 means a direct child of the stream closed, which is
    // one complete stanza; deeper closes keep accumulating text.
    if (depth == 0) {
      if (!localName.equalsIgnoreCase("stream") || !namespaceURI.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
        String errMsg = "XML data is invalid: expected \"stream\" close tag but found \"" + localName + "\".";

        this.setError(new CodecException(603, errMsg));

        // special case - if parsing is done and the tag is 'stream:stream', clear the error

        if (done && localName.equalsIgnoreCase("stream:stream")) {
          setError((Exception) null);
        }
      }

      listener.onStreamEnd(takeText());
    } else if (depth == 1) {
      listener.onStanza(takeText());
    }
  }

}
