/*
 * Represents one XML element as a Vector of child XmlNodes, with a name, a text value and a list
 * of XmlAttribute objects. A node is built directly or parsed from a ParsedNode. Children are
 * found by name, by a name with a bracketed offset, or by "child@attribute" paths, and setValueAt
 * creates a missing child. write serializes the node recursively as open tag, value, children and
 * close tag. Nodes that parsing renamed under an image or textinput parent emit nothing
 * themselves.
 */
package CalroVia;

import java.util.Vector;

class XmlNode extends Vector {
   private String name = "";
   private String value = "";
   /**
    * Set by setValueAt and cleared by write and reset.
    */
   boolean modified = false;
   Vector attributes = new Vector();
   Vector children = new Vector();
   
   public XmlNode(String name, String value) {
      super();
      this.name = name;
      this.value = value;
   }
   
   public XmlNode(SourceText source, ParsedNode node, boolean deep) throws CodecException {
      super();
      this.parse(source, node, deep);
   }
   
   protected void parse(SourceText source, ParsedNode node, boolean deep) throws CodecException {
      this.name = node.getName();
      ParsedNode parent = node.getParent();
      // "image" is matched in any case but "textinput" only exactly: "url" under "image" becomes
      // "image/url", and "title" under "textinput" becomes "textInput/title".
      if(parent != null && parent.getName().toLowerCase().equals("image"))
         this.name = "image/" + this.name;
      else if(parent != null && parent.getName().equals("textinput"))
         this.name = "textInput/" + this.name;
      // Takes the parsed node's attribute vector itself, so setAttribute also changes the parsed
      // node's list.
      this.attributes = node.attributes;
      ParsedNode current = node;
      
      // Only a capacity hint for the buffer: 16 characters, or the node's source span when deep.
      int len = 16;
      if(deep) len = current.end - current.start;
      
      StringBuffer text = new StringBuffer(len);
      text.append(current.getText());
      // When deep, the source text between from and to of each direct child is appended, so child
      // markup lands in the value as raw text.
      if(deep) {
         for(current = current.getFirstChild(); current != null; current = current.getNextSibling()) {
            text.append(source.substring(current.from, current.to));
         }
      }
      
      this.value = text.toString();
   }
   
   /**
    * Counts direct children with exactly this name and returns the count as a string, for example
    * "3".
    */
   public String countChildrenNamed(String name) {
      int count = 0;
      for(int i = 0; i < this.size(); ++i) {
         if(this.getChild(i).getName().equals(name))
            count++;
      }
      return "" + count;
   }
   
   public String lookupValue(String name) {
      // "link@href" splits into child "link" and attribute "href"; a missing child gives "", and a
      // missing attribute gives null.
      String[] parts = StringUtils.split(name, "@");
      XmlNode node = this.findChild(parts[0]);
      if(node == null)
         return "";
      if(parts.length > 1)
         return node.getAttribute(parts[1]);
      return node.getValue();
   }
   
   public void setValueAt(String name, String value) {
      String[] parts = StringUtils.split(name, "@");
      XmlNode node = this.findChild(parts[0]);
      if(node == null) {
         // A missing child is appended with an empty value before the value or attribute is set.
         node = new XmlNode(parts[0], "");
         this.add(node);
      }
      if(parts.length > 1)
         node.setAttribute(parts[1], value);
      else
         node.setValue(value);
      this.modified = true;
   }
   
   
   public String getName() {
      return this.name;
   }
   
   public String getValue() {
      return this.value;
   }
   
   public void setValue(String value) {
      this.value = value;
   }
   
   public String getAttribute(String name) {
      XmlAttribute attr = this.findAttribute(name);
      if(attr == null)
         return null;
      return attr.value;
   }
   
   private XmlAttribute findAttribute(String name) {
      for(int i = 0; i < this.attributes.size(); ++i)
         if(((XmlAttribute)this.attributes.elementAt(i)).getName().equals(name))
            return (XmlAttribute)this.attributes.elementAt(i);
      return null;
   }
   
   public void setAttribute(String name, String value) {
      XmlAttribute attr = this.findAttribute(name);
      if(attr == null) {
         this.attributes.add(attr = new XmlAttribute());
         attr.name = name;
      }
      
      attr.value = value;
   }
   
   public XmlNode getChild(int index) {
      return (XmlNode)this.elementAt(index);
   }
   
   public XmlNode findChild(String path) {
      for(int i = 0; i < this.size(); ++i) {
         XmlNode node = this.getChild(i);
         if(node.getName().equals(path))
            return node;
         // For a bracket path, the first child whose name is a prefix of the path anchors the
         // offset. With children [title, item, item, item], "item[2]" finds item at 1 and returns
         // child 3. An offset past the end gives null.
         if(path.startsWith(node.getName()) && path.endsWith("]")) {
            int index = i + Integer.parseInt(path.substring(path.indexOf("[") + 1, path.length() - 1));
            return index < this.size() ? this.getChild(index) : null;
         }
      }
      
      return null;
   }
   
   public void writeOpenTag(StringBuffer text) {
      if(!this.name.startsWith("image/") && !this.name.toLowerCase().startsWith("textinput/")) {
         text.append("<" + this.name);
         this.writeAttributes(text);
         // With a value, a bare ">" lets the text follow the tag; with children only, a line break
         // follows ">"; with neither, the tag self-closes.
         if(this.hasContent())
            text.append(this.value.length() > 0 ? ">" : ">\r\n");
         else
            text.append("/>\r\n");
      }
   }
   
   public boolean hasContent() {
      return this.value.length() > 0 || this.size() > 0;
   }
   
   public void writeAttributes(StringBuffer text) {
      for(int i = 0; i < this.attributes.size(); ++i) {
         XmlAttribute attr = (XmlAttribute)this.attributes.elementAt(i);
         text.append(" ");
         if(attr.prefix.length() > 0)
            text.append(attr.prefix + ":");
         text.append(attr.name + "=\"" + escapeText(attr.value, true) + "\"");
      }
   }
   
   public void writeCloseTag(StringBuffer text) {
      if(!this.name.startsWith("image/") && !this.name.toLowerCase().startsWith("textinput/")) {
         if(this.hasContent())
            text.append("</" + this.name + ">\r\n");
      }
   }
   
   public void writeContent(StringBuffer text) {
      if(!this.name.startsWith("image/") && !this.name.toLowerCase().startsWith("textinput/")) {
         if(this.hasContent()) {
            // The value is escaped only at indent 0 and written raw otherwise; each child takes
            // this node's indent before it writes.
            text.append(this.indent == 0 ? escapeText(this.value, false) : this.value);
            for(int i = 0; i < this.size(); ++i) {
               this.getChild(i).setIndent(this.indent);
               this.getChild(i).write(text);
            }
         }
      }
   }
   
   public void setIndent(int value) {
      this.indent = value;
   }
   
   /**
    * Escapes &, < and >, and double quotes only inside attributes; space, tab, line feed, carriage
    * return and all other characters pass through unchanged.
    */
   private static String escapeText(String s, boolean attrFlag) {
      StringBuffer buf = new StringBuffer();
      for(int i = 0; i < s.length(); ++i) {
         char c = s.charAt(i);
         switch(c) {
            case 32:
            case 9:
            case 10:
            case 13:
               buf.append(c);
               break;
            case 34:
               if(attrFlag)
                  buf.append("&quot;");
               else
                  buf.append(c);
               break;
            case 38:
               buf.append("&amp;");
               break;
            case 60:
               buf.append("&lt;");
               break;
            case 62:
               buf.append("&gt;");
               break;
            default:
               buf.append(c);
         }
      }
      
      return buf.toString();
   }
   
   public int indent = 0;
   
   public void write(StringBuffer txt) {
      this.writeOpenTag(txt);
      this.writeContent(txt);
      this.writeCloseTag(txt);
      // Writing marks the node unmodified again.
      this.modified = false;
   }
   
   public void reset() {
      this.clear();
      this.attributes.clear();
      this.children.clear();
      
      // The name is cleared only for "item" nodes; every other node keeps its name after reset.
      if(this.name.equals("item"))
         this.name = "";
      this.value = "";
      this.modified = false;
   }
   
   @Override
   public Object clone() {
      // Vector.clone copies the element list, but the copy shares the same child nodes and the
      // same attributes and children vectors.
      return super.clone();
   }
}
