package CalroVia;

import java.util.Vector;

/**
 * An element of a parsed XML text (SourceText): its name, its own text, its attributes
 * (XmlAttribute), its place among its parent's children, and where it stands in the text:
 * start to end is its content, from to to the whole element.
 */
class ParsedNode {
   private final String name;
   private final ParsedNode parent;
   private ParsedNode firstChild = null;
   private ParsedNode lastChild = null;
   private ParsedNode nextSibling = null;
   String text = "";
   Vector attributes = new Vector();
   int start, end;
   int from, to;

   /** A new element, the last child of its parent (null: the root). */
   ParsedNode(String name, ParsedNode parent) {
      this.name = name;
      this.parent = parent;
      if(parent != null) {
         if(parent.lastChild == null)
            parent.firstChild = this;
         else
            parent.lastChild.nextSibling = this;
         parent.lastChild = this;
      }
   }

   public String getName() {
      return this.name;
   }

   public ParsedNode getParent() {
      return this.parent;
   }

   public String getText() {
      return this.text;
   }

   public ParsedNode getFirstChild() {
      return this.firstChild;
   }

   public ParsedNode getNextSibling() {
      return this.nextSibling;
   }
}
