package CalroVia;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document written into it and, at finish, pushes its rows: the elements at
 * the repeat element paths ("/root/item"). An element's attributes and child elements are
 * its fields (a repeated child is an array), nested ones flattened into "_"-joined names
 * and arrays going out as their text (RuntimeContext.FLAT); the subclasses read them otherwise.
 */
public class XmlStreamWriter extends DocumentResultWriter
{
  public XmlStreamWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
  }

  /**
   * Parses XML text into its document element.
   */
  @Override
  protected Object parse(String text) throws ServiceException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new ServiceException(null, "Invalid XML markup. " + StringUtils.getMessage(e), e);
    }
  }

  /**
   * Pushes the rows under the document element.
   */
  @Override
  protected void pushDocument(Object document) throws ServiceException
  {
    Element root = (Element) document;
    context.pushTree(this, "/" + root.getNodeName(), toTree(root), mode, null);
  }

  /**
   * The element as a Map of its attributes and children (an array for a repeated child),
   * or as its text when it has neither.
   */
  private static Object toTree(Element element)
  {
    Map<String, List<Object>> children = new LinkedHashMap<String, List<Object>>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        children.computeIfAbsent(child.getNodeName(), k -> new ArrayList<Object>()).add(toTree((Element) child));
      }
    }
    NamedNodeMap attributes = element.getAttributes();
    if (children.isEmpty() && attributes.getLength() == 0) {
      return element.getTextContent();
    }
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    for (int i = 0; i < attributes.getLength(); i++) {
      map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    for (Map.Entry<String, List<Object>> child : children.entrySet()) {
      map.put(child.getKey(), child.getValue().size() == 1 ? child.getValue().get(0) : child.getValue());
    }
    return map;
  }
}
