package CalroVia;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The description of an operation (what rsb:info declares): its name, descriptions, and the
 * info document with the inputs (input elements) and outputs (attr and output elements).
 */
public class OperationInfo {

    private String name;
    private String source;
    private String[] descriptions = new String[0];
    private String infoXml;
    private Document document;

    /**
     * @param name the keyword or operation name (may be null)
     * @param source the script or operation the info is of
     */
    public OperationInfo(String name, String source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    /// Makes the info document of the parts, in order (null parts are left out).
    ///
    public void compose(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) sb.append(part);
        }
        infoXml = sb.toString();
        document = null;
    }

    private Document getDocument() throws ServiceException {
        if (document == null && infoXml != null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(infoXml)));
            } catch (Exception e) {
                throw new ServiceException("rsb:info", "The info of " + source + " is not valid: " + e.getMessage(), e);
            }
        }
        return document;
    }

    /**
     * Checks that the item has a value for each input that the info marks required.
     */
    public void checkInputs(ChoiceRecord item) throws ServiceException {
        Document doc = getDocument();
        if (doc == null) return;
        Vector<String> missing = new Vector<String>();
        NodeList inputs = doc.getElementsByTagName("input");
        for (int i = 0; i < inputs.getLength(); i++) {
            Element input = (Element) inputs.item(i);
            if (!"true".equalsIgnoreCase(input.getAttribute("required"))) continue;
            String value = item.getValue(input.getAttribute("name"));
            if (value == null || value.length() == 0) missing.add(input.getAttribute("name"));
        }
        if (missing.size() > 0) {
            throw ErrorFactory.createError(ErrorFactory.INPUTS_REQUIRED, String.join(", ", missing));
        }
    }
}
