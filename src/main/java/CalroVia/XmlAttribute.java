package CalroVia;

/**
 * An attribute of an XmlNode (or a ParsedNode): its namespace prefix, name and value.
 */
class XmlAttribute {
   String prefix = "";
   String name = "";
   String value = "";

   public String getName() {
      return this.name;
   }
}
