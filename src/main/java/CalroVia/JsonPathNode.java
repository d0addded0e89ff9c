/*
 * Models a tree node that holds a name, a text buffer and a doubly linked list of children, and
 * renders its location as a slash path or a bracket path built from the root down. Two lookups
 * walk the tree one token at a time: selectNode takes XPath-like axis tokens from a
 * StringTokenizer, and resolve takes JSONPath-like tokens from a PathSegment. Both take names with
 * optional [n] or [last()-k] indexes. A successful indexed lookup stores its ordinal in the
 * matched node, and paths later use it for unnamed nodes. appendChild, insertAt and removeChild
 * edit the child list in place.
 */
package CalroVia;

import java.util.StringTokenizer;
import java.util.Vector;

public class JsonPathNode extends BaseValue {
  /**
   * These links form the doubly linked child list, with firstChild and lastChild as its two ends.
   */
  private JsonPathNode parent;
  private JsonPathNode previousSibling;
  private JsonPathNode nextSibling;
  private JsonPathNode firstChild;
  private JsonPathNode lastChild;

  StringBuffer buffer = new StringBuffer();
  int position;
  int depth;
  int originalPosition;
  boolean flagged = false;
  /**
   * Counts the children linked through insertAfter and removeChild, and both lookups check indexes
   * against it.
   */
  private int childCount = 0;
  private String name = "";
  /**
   * Ordinal stored by an indexed lookup, which labels this node in paths when it has no name.
   */
  private int index = 0;
  private int value = 0;

  public JsonPathNode() {
    super();
  }

  public JsonPathNode(JsonPathNode parent, int position) {
    this(parent, "", position);
  }

  public JsonPathNode(JsonPathNode parent, String name, int position) {
    super();
    this.name = name;
    this.parent = parent;
    this.position = position;
    this.originalPosition = position;
  }

  /**
   * Returns the value field, meaning whatever setValue stored (0 by default), not the position
   * passed to the constructor.
   */
  public int getPosition() {
    return getValue();
  }

  public int getValue() {
    return this.value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * A named node yields its name; an unnamed node with index 2 yields [2].
   */
  private String segmentText() {
    if (this.name.length() > 0) {
      return this.name;
    }
    return "[" + this.index + "]";
  }

  public String getPath(boolean importMode) {
    return (importMode) ? getFullPath() : getSimplePath();
  }

  /**
   * Recurses to the root before appending, so a root json with child a and an unnamed child of
   * index 2 gives /json/a/[2].
   */
  public String getSimplePath() {
    String buffer = "";
    if (this.parent != null) buffer = this.parent.getSimplePath();
    return buffer + "/" + segmentText();
  }

  /**
   * The name json renders as $, so a json root starts the path the way JSONPath does.
   */
  private String bracketSegment() {
    if (this.name.length() > 0) {
      if (this.name.equals("json")) {
        return "$";
      }
      return "['" + this.name + "']";
    }
    return "[" + this.index + "]";
  }

  /**
   * The same tree as in the getSimplePath example gives $['a'][2].
   */
  public String getFullPath() {
    String buffer = "";
    if (this.parent != null) buffer = this.parent.getFullPath();
    return buffer + bracketSegment();
  }

  public JsonPathNode getFirstChild() {
    return this.firstChild;
  }

  public JsonPathNode getNextSibling() {
    return this.nextSibling;
  }

  public JsonPathNode getParent() {
    return this.parent;
  }

  public int getChildCount() {
    return this.childCount;
  }

  /**
   * Returns detached copies of the direct children, each with a null parent and no sibling links,
   * and with name, position, text and value carried over. Grandchildren are not copied.
   */
  public Vector copyChildren() {
    Vector childList = new Vector(this.childCount);
    JsonPathNode node = this.firstChild;
    while (node != null) {
      JsonPathNode entry = new JsonPathNode(null, node.name, node.position);
      entry.setText(node.getText());
      entry.setValue(node.getPosition());

      childList.add(entry);
      node = node.nextSibling;
    }
    return childList;
  }

  /**
   * Only the head, tail and count are reset, and the dropped children keep their own parent and
   * sibling references.
   */
  public void clearChildren() {
    this.childCount = 0;
    this.firstChild = null;
    this.lastChild = null;
  }

  public String getText() {
    return this.buffer.toString();
  }

  public void setText(String text) {
    this.buffer.setLength(0);
    this.buffer.append(text);
  }

  /**
   * Consumes one token per call and recurses until the tokens run out or a step finds nothing.
   * immediateParent is true only for the first token, which may match this node itself. leaf makes
   * numeric indexes zero-based instead of one-based.
   */
  public JsonPathNode selectNode(StringTokenizer stk, boolean immediateParent, boolean leaf) {
    JsonPathNode level = null;

    String segment = stk.nextToken();
    if (segment.equals(".")) {
      level = this;
    } else if (segment.equals("..") || segment.equals("Parent::") || segment.equals("++")) {
      level = parent;
    } else if (segment.equals("next()") || segment.equals("following-sibling::*[1]")) {
      level = nextSibling;
    } else if (segment.equals("prev()") || segment.equals("preceding-sibling::*[1]")) {
      level = previousSibling;
    } else if (segment.equals("last()")) {
      level = this;
      while (level.nextSibling != null) {
        level = level.nextSibling;
      }
    } else if (segment.equals("child::*[1]") || segment.equals("--")) {
      level = firstChild;
    } else {
      String name, indexText;
      int childIdx = 0, nth = 0;
      String[] indexValues = {""};

      name = splitIndex(segment, indexValues);
      segment = name;
      indexText = indexValues[0];

      if ((indexText.length() > 0) && (firstChild != null)) {
        if (isNumeric(indexText)) {
          int k = parseIndex(indexText);
          // With leaf set, a[0] becomes 1 here; without it, a[1] stays 1.
          childIdx = (leaf) ? k + 1 : k;
          // The range is checked against all children, although the walk below counts only the
          // children whose name matches.
          if (childIdx < 1 || childIdx > this.childCount) {
            return null;
          }
          // With children a, b, a, the segment a[2] counts a as 1 and stops at the third child
          // when the count reaches 0, then stores 2 as its index.
          if (!immediateParent) {
            level = firstChild;
            while (level != null) {
              childIdx -= (level.matchesName(name)) ? 1 : 0;
              if (childIdx == 0) {
                break;
              }
              level = level.nextSibling;
            }
            if (level != null) level.index = parseIndex(indexText);
          } else if (childIdx != 1) {
            return null;
          }
        } else if (indexText.startsWith("last()")) {
          int offset = 0, start = indexText.indexOf(45);
          if (start > -1) {
            String rows = indexText.substring(start + 1).trim();
            if (isNumeric(rows)) {
              offset = parseIndex(rows);
            } else {
              return null;
            }
          }
          level = lastChild;

          // The stored index is the total child count minus the offset, so five children with
          // last()-1 give 4.
          childIdx = level.parent.childCount - offset;
          while (level != null) {
            if (level.matchesName(name)) {
              if (offset != 0) { offset--; level = level.previousSibling; continue; }
              break;
            }
            level = level.previousSibling;
          }
          if (level != null) level.index = childIdx;
        } else {
          return null;
        }
      } else if (!immediateParent) {
        // Without an index, the first child whose name matches is chosen.
        for (level = firstChild; level != null && !level.matchesName(name); level = level.nextSibling);
      }
    }
    // When the first token names this node, this node takes the place of any child found above.
    if (immediateParent && matchesName(segment)) {
      level = this;
    }
    // Recurses only while tokens remain, passes immediateParent as false, and keeps the leaf
    // setting.
    if (stk.hasMoreTokens() && level != null) {
      return level.selectNode(stk, false, leaf);
    }
    return level;
  }

  /**
   * Works like selectNode but with zero-based indexes, and it has no axis tokens: @ and $ mean
   * this node, and .. gives null.
   */
  public JsonPathNode resolve(PathSegment path) {
    JsonPathNode level = null;

    String segment = path.getToken();
    if (segment.equals("@") || segment.equals("$")) {
      level = this;
    } else if (segment.equals("..")) {
      return null;
    } else {
      String name, indexText;
      int childIdx = 0, nth = 0;
      String[] indexValues = {""};

      name = splitIndex(segment, indexValues);
      indexText = indexValues[0];

      if ((indexText.length() > 0) && (firstChild != null)) {
        if (isNumeric(indexText)) {
          // With children a, b, a, the segment a[1] gives 1. The walk drops below 0 at the third
          // child, which receives index 1, and [1] with no name selects the second child.
          childIdx = parseIndex(indexText);
          if ((childIdx < 0) || (childIdx >= this.childCount)) {
            return null;
          }
          level = firstChild;
          while (level != null) {
            childIdx -= (level.matchesName(name)) ? 1 : 0;
            if (childIdx < 0) {
              break;
            }
            level = level.nextSibling;
          }
          if (level != null) level.index = parseIndex(indexText);
        } else if (indexText.startsWith("last()")) {
          int offset = 0, start = indexText.indexOf("-");
          if (start > -1) {
            String rows = indexText.substring(start + 1).trim();
            if (isNumeric(rows)) {
              offset = parseIndex(rows);
            } else {
              return null;
            }
          }
          level = lastChild;

          childIdx = level.parent.childCount - offset;
          while (level != null) {
            if (level.matchesName(name)) {
              if (offset != 0) { offset--; level = level.previousSibling; continue; }
              break;
            }
            level = level.previousSibling;
          }
          if (level != null) level.index = childIdx;
        } else {
          return null;
        }
      } else {
        // With no index, or with no children, this takes the first child whose name matches, or
        // null when there is none.
        for (level = firstChild; level != null && !level.matchesName(name); level = level.nextSibling);
      }
    }
    // Recurses on the same PathSegment for as long as it reports more tokens.
    if (path.hasNext() && level != null) {
      return level.resolve(path);
    }
    return level;
  }

  /**
   * An empty name or * matches any node, and other names are compared ignoring case.
   */
  public boolean matchesName(String name) {
    if (name.length() == 0 || name.equals("*")) {
      return true;
    }
    return this.name.equalsIgnoreCase(name);
  }

  // Splits "name[index]" into the name and the bracketed index; "\[", "\]" and "\\" are escapes
  private static String splitIndex(String segment, String[] indexValues) {
    // For a\[b\][3] the name is a[b] and the index is 3. Characters after the closing bracket are
    // dropped, and a [ with no later ] is kept literally.
    if (segment.contains("\\")) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < segment.length(); i++) {
        char ch = segment.charAt(i);
        if (ch == '\\' && i + 1 < segment.length()) {
          char p = segment.charAt(i + 1);
          if (p == '[' || p == ']' || p == '\\') {
            buf.append(segment.charAt(++i));
            continue;
          }
        }
        if (ch == '[') {
          int k = segment.indexOf("]", i);
          if (k > i) {
            indexValues[0] = segment.substring(i + 1, k);
            break;
          }
        }
        buf.append(ch);
      }
      return buf.toString();
    }
    // Without escapes, the first [ and the next ] mark the index. A [ with no closing ] leaves the
    // segment whole and the index empty.
    if (segment.contains("[")) {
      int start = segment.indexOf("["), end = segment.indexOf("]", start);
      if (end > start) {
        indexValues[0] = segment.substring(start + 1, end);
        return segment.substring(0, start);
      }
      return segment;
    }
    return segment;
  }

  /**
   * An empty string counts as numeric, which is why last()- with nothing after the separator gives
   * offset 0.
   */
  private static boolean isNumeric(String segment) {
    for (int i = 0; i < segment.length(); i++) {
      if (!Character.isDigit(segment.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  private static int parseIndex(String index) {
    int values = 0;
    for (int i = 0; i < index.length(); i++) {
      values = (values * 10) + (index.charAt(i) - '0');
    }
    return values;
  }

  /**
   * Sets the parent here because insertAfter links the node without touching its parent field.
   */
  public void appendChild(JsonPathNode node) {
    node.parent = this;
    insertAfter(this.lastChild, node);
  }

  /**
   * Position 0 inserts before this node and 1 after it, both among its siblings. Position 2
   * inserts the node as this node's first child and 3 as its last. Positions 0 and 1 return false
   * when this node has no parent, and positions outside 0 to 3 link nothing.
   */
  public boolean insertAt(JsonPathNode node, int position) {
    boolean code = true;
    node.parent = (position < 2) ? this.parent : this;
    switch (position) {
      case 0:
        if (this.parent == null) {
          code = false;
        } else {
          // When there is no previous sibling, insertAfter receives null, and the node becomes the
          // parent's first child.
          this.parent.insertAfter(this.previousSibling, node);
        }
        break;
      case 1:
        if (this.parent == null) {
          code = false;
        } else {
          this.parent.insertAfter(this, node);
        }
        break;
      case 2:
        prependChild(node);
        break;
      case 3:
        insertAfter(this.lastChild, node);
        break;
    }
    return code;
  }

  /**
   * The count is incremented before linking. An empty list or a null reference prepends the node
   * instead of splicing it, and a splice after the tail moves lastChild.
   */
  private void insertAfter(JsonPathNode reference, JsonPathNode node) {
    this.childCount++;
    if (this.firstChild == null || this.lastChild == null || reference == null) {
      prependChild(node);
      return;
    }
    JsonPathNode follower = reference.nextSibling;
    reference.nextSibling = node;
    node.previousSibling = reference;
    node.nextSibling = follower;
    if (follower == null) {
      this.lastChild = node;
    } else {
      follower.previousSibling = node;
    }
  }

  /**
   * Leaves childCount unchanged, because insertAfter increments it before delegating here.
   */
  private void prependChild(JsonPathNode node) {
    if (this.firstChild == null) {
      this.firstChild = node;
      this.lastChild = node;
      node.previousSibling = null;
      node.nextSibling = null;
    } else {
      node.nextSibling = this.firstChild;
      this.firstChild.previousSibling = node;
      this.firstChild = node;
    }
  }

  /**
   * Nodes whose parent is not this node are ignored. The removed node keeps its own parent and
   * sibling references.
   */
  public void removeChild(JsonPathNode node) {
    if (node.parent != this) {
      return;
    }
    this.childCount--;
    JsonPathNode leading = node.previousSibling;
    JsonPathNode trailing = node.nextSibling;

    if (leading == null) {
      this.firstChild = trailing;
    } else {
      leading.nextSibling = trailing;
    }
    if (trailing == null) {
      this.lastChild = leading;
    } else {
      trailing.previousSibling = leading;
    }
  }

  public JsonPathNode findChild(String name) {
    for (JsonPathNode level = firstChild; level != null; level = level.nextSibling) {
      if (level.matchesName(name)) {
        return level;
      }
    }
    return null;
  }

  /**
   * Uses a zero-based index and returns null past the end. Zero or a negative index returns the
   * first child.
   */
  public JsonPathNode getChildAt(int index) {
    JsonPathNode level = this.firstChild;
    while (index-- > 0 && level != null) {
      level = level.nextSibling;
    }
    return level;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
