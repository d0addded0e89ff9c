package CalroVia;

/**
 * The steps of a JSONPath ("$.store.book[0].title" or "$['store']['book'][0]"), one at a time:
 * "$", "store", "book[0]", "title". An index stays with the name before it.
 */
class PathSegment {
  private final String path;
  private int position = 0;

  PathSegment(String path) {
    this.path = path;
  }

  public boolean hasNext() {
    return position < path.length();
  }

  /** The next step. */
  public String getToken() {
    StringBuffer token = new StringBuffer();
    while (position < path.length()) {
      char c = path.charAt(position);
      if (c == '.' && token.length() > 0) {
        position++;
        break;
      } else if (c == '[' && path.startsWith("['", position)) {
        int close = path.indexOf("']", position);
        if (token.length() > 0) {
          break;
        }
        token.append(path, position + 2, close);
        position = close + 2;
      } else if (c == '[') {
        int close = path.indexOf(']', position);
        token.append(path, position, close + 1);
        position = close + 1;
      } else if (c != '.') {
        token.append(c);
        position++;
      } else {
        position++;
      }
    }
    return token.toString();
  }
}
