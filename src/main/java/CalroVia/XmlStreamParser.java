package CalroVia;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * An XML push parser: characters() takes the text as it comes, in pieces of any size, and
 * onCharacter() parses what has come so far, calling startElement and endElement as soon as a
 * tag is complete (an XMPP stream is one document that lasts as long as the connection).
 * Element names are resolved against the xmlns attributes in scope. Text, comments and
 * processing instructions give no events. An error set by setError is thrown by the next
 * onCharacter.
 */
abstract class XmlStreamParser {
  /** Whether the outermost element has been closed. */
  protected boolean done = false;
  /** Kept for the subclass; the parser itself does not use them. */
  protected final Object owner;
  protected final Object streamTypeCallback;

  private final StringBuilder pending = new StringBuilder();
  private final StringBuilder tag = new StringBuilder();
  private boolean inTag = false;
  private char quote = 0;
  private boolean validating = true;
  private Exception error = null;
  private final Deque<Map<String, String>> namespaces = new ArrayDeque<>();
  private final Deque<String> open = new ArrayDeque<>();

  protected XmlStreamParser(Object owner, Object streamTypeCallback) {
    this.owner = owner;
    this.streamTypeCallback = streamTypeCallback;
  }

  public abstract void startElement(String namespaceURI, String localName, String fullName, boolean isVoidElement);

  public abstract void endElement(String namespaceURI, String localName, String fullName, boolean isVoidElement);

  /** Whether a close tag must name the element it closes (an error otherwise). */
  public void setValidating(boolean validating) {
    this.validating = validating;
  }

  public void setError(Exception error) {
    this.error = error;
  }

  /** Takes more text; onCharacter parses it. */
  public void characters(String ch) throws CodecException {
    pending.append(ch);
  }

  /** Parses the text taken so far. */
  protected void onCharacter() throws CodecException {
    for (int i = 0; i < pending.length(); i++) {
      char c = pending.charAt(i);
      if (!inTag) {
        inTag = c == '<';
        tag.setLength(0);
      } else if (quote != 0) {
        quote = c == quote ? 0 : quote;
        tag.append(c);
      } else if ((c == '"' || c == '\'') && tag.length() > 0 && tag.charAt(0) != '!' && tag.charAt(0) != '?') {
        quote = c;
        tag.append(c);
      } else if (c == '>' && isComplete()) {
        inTag = false;
        onTag(tag.toString());
      } else {
        tag.append(c);
      }
    }
    pending.setLength(0);
    if (error != null) {
      Exception e = error;
      error = null;
      throw e instanceof CodecException ? (CodecException) e : new CodecException(e);
    }
  }

  // a comment ends with "--" and a CDATA section with "]]" before the '>'
  private boolean isComplete() {
    String t = tag.toString();
    if (t.startsWith("!--")) {
      return t.length() >= 5 && t.endsWith("--");
    }
    return !t.startsWith("![CDATA[") || t.endsWith("]]");
  }

  private void onTag(String t) {
    if (t.startsWith("?") || t.startsWith("!")) {
      return;
    }
    if (t.startsWith("/")) {
      String name = t.substring(1).trim();
      String expected = open.isEmpty() ? "" : open.pop();
      if (validating && !expected.equals(name)) {
        setError(new CodecException(603, "XML data is invalid: \"" + name + "\" closes \"" + expected + "\"."));
      }
      close(name, false);
      return;
    }
    boolean empty = t.endsWith("/");
    String body = empty ? t.substring(0, t.length() - 1) : t;
    int end = 0;
    while (end < body.length() && !Character.isWhitespace(body.charAt(end))) {
      end++;
    }
    String name = body.substring(0, end);
    Map<String, String> scope = new HashMap<>(namespaces.isEmpty() ? Map.of() : namespaces.peek());
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("([^\\s=]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(body.substring(end));
    while (m.find()) {
      String attr = m.group(1);
      String value = m.group(3) != null ? m.group(3) : m.group(4);
      if (attr.equals("xmlns")) {
        scope.put("", value);
      } else if (attr.startsWith("xmlns:")) {
        scope.put(attr.substring(6), value);
      }
    }
    namespaces.push(scope);
    open.push(name);
    int colon = name.indexOf(':');
    startElement(scope.getOrDefault(colon < 0 ? "" : name.substring(0, colon), ""), name.substring(colon + 1), name, empty);
    if (empty) {
      open.pop();
      close(name, true);
    }
  }

  private void close(String name, boolean isVoidElement) {
    int colon = name.indexOf(':');
    String uri = namespaces.isEmpty() ? "" : namespaces.peek().getOrDefault(colon < 0 ? "" : name.substring(0, colon), "");
    if (!namespaces.isEmpty()) {
      namespaces.pop();
    }
    done = namespaces.isEmpty();
    endElement(uri, name.substring(colon + 1), name, isVoidElement);
  }

  /** Starts over, for a new document. */
  public void reset() {
    pending.setLength(0);
    tag.setLength(0);
    inTag = false;
    quote = 0;
    error = null;
    done = false;
    namespaces.clear();
    open.clear();
  }
}
