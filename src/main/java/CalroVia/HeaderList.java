package CalroVia;

import java.util.Vector;

/**
 * Name/value entries parsed from CRLF-separated header text; folded lines are joined before
 * parsing.
 */
class HeaderList
{
  private String rawText = "";
  private Vector entries = new Vector(); // Vector of HeaderEntries.

  private static boolean isWhitespace(char c)
  {
    return (c == ' ' || c == '\t');
  }

  HeaderList()
  {
  }

  HeaderList(String headersText)
  {
    setRawText(headersText);
    parse();
  }

  public void setRawText(String text)
  {
    rawText = text;
  }

  public int getCount()
  {
    return entries.size();
  }

  public String getNameAt(int i)
  {
    return ((HeaderEntry)entries.elementAt(i)).getName();
  }

  public String getValueAt(int i)
  {
    return ((HeaderEntry)entries.elementAt(i)).getValue();
  }

  public void parse()
  {
    parseHeaders(entries,rawText);
  }

  /**
   * Returns the text before the first colon, or the whole line when there is none. Returns "" for
   * an empty line or one starting with a space or tab, since that is a continuation.
   */
  static String extractName(String headerLine)
  {
    // Is it an unnamed header?
    if (headerLine == null || headerLine.length() == 0 || isWhitespace(headerLine.charAt(0))) {
      return "";
    }
    // Find the colon that separates the name and value.
    int colon = headerLine.indexOf(':');
    if (colon == -1) {
      colon = headerLine.length();
    }
    return headerLine.substring(0,colon);
  }

  static String extractValue(String headerLine)
  {
    // Is it an unnamed header?
    if (headerLine == null || headerLine.length() == 0 || isWhitespace(headerLine.charAt(0))) {
      return headerLine.substring(0);
    }
    // Find the colon that separates the name and value.  If we find ": ", then use it. Some
    // headers (such as Date) contain unquoted colons.
    int indexColonSpace = headerLine.indexOf(": ");
    if (indexColonSpace != -1) {
      return headerLine.substring(indexColonSpace + 2);
    }
    int indexColon = headerLine.indexOf(':');
    if (indexColon == -1) {
      return "";
    }
    return headerLine.substring(indexColon+1);
  }

  /**
   * Parse a String of headers into the given vector of entries.
   *
   * The String contains name+value lines separated by \r\n (CRLF). Folded lines
   * are unfolded.
   *
   */
  public static void parseHeaders(Vector v, String text)
  {
	  parseHeadersWithError(v, text, null);
  }
  /**
   *
   * The String contains name+value lines separated by \r\n (CRLF). Folded lines
   * are unfolded.
   *
   * A parse error is signalled by the setting of errMsg[0].
   */
  public static void parseHeadersWithError(Vector v, String text, String[] errMsg)
  {
    // Clear the vector
    v.clear();
    // A zero length string yields a zero length vector.
    if (text == null || text.length() == 0) {
      return;
    }
    // Entries are rebuilt from scratch. A line with no unquoted colon is skipped, and errMsg[0]
    // then holds the last such line. A line with an empty name is appended to the previous entry.
    int pos = 0;
    while (pos < text.length()) {
      // Read information into a folded line.
      String line = "";
      while (pos < text.length()) {
        int nextCrLf = text.indexOf("\r\n",pos);
        if (nextCrLf == -1) {
          line += text.substring(pos);
          pos = text.length();
          break;
        }
        line += text.substring(pos,nextCrLf);
        pos = nextCrLf+2; // Advance past crlf
        // A CRLF followed by a space or tab continues the line and stays inside it. Example: "A:
        // b\r\n c" is one line, "A: b\r\n c".
        if (pos == text.length() || !isWhitespace(text.charAt(pos))) {
          break;
        }
        // If followed by WSP then it's a folding so keep going.
        line += "\r\n";
      }

      // Empty lines, such as the gap in "\r\n\r\n", produce no entry.
      if (line.length() == 0) {
        continue;
      }
      // A colon inside quotes does not end the name
      boolean inQuotes = false;
      int colon;
      for (colon = 0; colon < line.length(); colon++) {
        char c = line.charAt(colon);
        if (c == '"') {
          inQuotes = !inQuotes;
        }
        if (c == ':' && !inQuotes) {
          break;
        }
      }
      // Handle badly formatted header which lacks a value.
      if (colon >= line.length()) {
        if (errMsg != null) {
          errMsg[0] = "Invalid header line '" + line + "'.";
        }
        continue;
      }
      // The post-increment steps past the colon itself, so the value never starts with it.
      String name = line.substring(0,colon++).trim();
      // Skip WSP that occurs between colon and value
      while (colon < line.length() && isWhitespace(line.charAt(colon))) {
        colon++;
      }
      String value = line.substring(colon).trim();
      // When there is no earlier entry, an empty-named line is kept as an entry of its own.
      if (name.length() == 0 && !v.isEmpty()) {
        // If no name then this is a value that belongs with the previous value

        // append to the value of prev entry
        HeaderEntry lastEntry = (HeaderEntry)v.lastElement();
        lastEntry.appendValue(value);
      }
      else {
        // add the new entry
        v.addElement(new HeaderEntry(name,value));
      }
    }
  }

  /**
   * Unnamed entries are written as " value" with no colon. Every line ends in CRLF, the last one
   * included. Example: ("A","b") gives "A: b\r\n".
   */
  public static String toHeaderString(Vector v)
  {
    String result = "";
    for (int i = 0; i < v.size(); i++) {
      HeaderEntry entry = (HeaderEntry)v.elementAt(i);
      if (entry.getName().length() > 0) {
        result += entry.getName() + ":";
      }
      result += " " + entry.getValue() + "\r\n";
    }
    return result;
  }

  public static boolean containsHeader(Vector v, String name)
  {
    for (int i = 0; i < v.size(); i++) {
      HeaderEntry entry = (HeaderEntry)v.elementAt(i);
      if (entry.hasName(name)) {
        return true;
      }
    }
    return false;
  }

  public static HeaderEntry findEntry(Vector v, String name)
  {
    HeaderEntry entry;

    if (v == null) return null;

    for (int i = 0; i < v.size(); i++) {
    	entry = (HeaderEntry) v.elementAt(i);
      if (entry.hasName(name)) {
        return entry;
      }
    }
    return null;
  }

  /**
   * A missing header and an empty one both give "".
   */
  public static String getValue(Vector v, String name)
  {
    HeaderEntry result = findEntry(v,name);
    if (result != null) {
      return result.getValue();
    }
    return "";
  }

  /**
   * Removes each CRLF that is followed by whitespace or ends the text and keeps
   * the others. This unfolds values that were split over multiple lines.
   */
  public static String unfold(String val)
  {
    String ret = "";
    int pos = 0;
    while (pos < val.length()) {
      int posCrLf = val.indexOf("\r\n",pos);
      if (posCrLf < 0) {
        ret += val.substring(pos);
        pos = val.length();
        continue;
      }
      ret += val.substring(pos,posCrLf);
      pos = posCrLf+2; // advance past crlf
      // Example: "a\r\n b\r\nc" gives "a b\r\nc". A trailing CRLF is dropped.
      if (pos < val.length() && !isWhitespace(val.charAt(pos))) {
        ret += "\r\n";
      }
    }
    return ret;
  }

}
