package CalroVia;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the payload of a sys_audit_delete record, the XML of the deleted record
 * (&lt;record_update table="t"&gt;&lt;t&gt;&lt;field&gt;value&lt;/field&gt;...&lt;/t&gt;&lt;/record_update&gt;),
 * into a row per record element whose path ("/t") is one of the scopes, handed to the callback.
 */
public class PayloadProcessor {

   private RecordHandler callback;

   /**
    * @param context the context of the operation that reads the payloads
    */
   public PayloadProcessor(DataConnection context) {
   }

   public void setCallback(RecordHandler callback) {
      this.callback = callback;
   }

   /**
    * @param payload the XML
    * @param columns the fields to keep, or null for all
    * @param scopes the paths of the record elements to read ("/incident"); empty for all
    * @param strict whether a payload that is not XML is an error (else it gives no row)
    */
   public void process(String payload, String[] columns, List<String> scopes, boolean strict) throws ServiceException {
      if (StringUtils.isNullOrEmpty(payload)) {
         return;
      }
      Element root;
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         factory.setExpandEntityReferences(false);
         root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(payload))).getDocumentElement();
      } catch (Exception e) {
         if (strict) {
            throw ErrorFactory.createError("The payload of the deleted record could not be read: {0}", e.getMessage());
         }
         return;
      }
      for (Node element = root.getFirstChild(); element != null; element = element.getNextSibling()) {
         if (element.getNodeType() != Node.ELEMENT_NODE || (!scopes.isEmpty() && !scopes.contains("/" + element.getNodeName()))) {
            continue;
         }
         MapRecord row = new MapRecord();
         for (Node field = element.getFirstChild(); field != null; field = field.getNextSibling()) {
            if (field.getNodeType() == Node.ELEMENT_NODE && (columns == null || StringUtils.contains(columns, field.getNodeName(), true))) {
               row.setValue(field.getNodeName(), field.getTextContent());
            }
         }
         callback.handle(row);
      }
   }
}
