package CalroVia;

/**
 * Gets the parts of an XMPP stream as StreamParserHandler splits it: the text up to and with
 * the stream's open tag, each stanza (an element right under the stream element), and the
 * close tag.
 */
interface StreamParserListener {
  void onStreamStart(String text);

  void onStanza(String text);

  void onStreamEnd(String text);
}
