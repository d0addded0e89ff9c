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
    private int type = ALL_TYPE;
    private String mask = null;

    /// What write lists (setType): inputs and outputs, inputs, outputs, or the namespaces.
    public static final int ALL_TYPE = 0;
    public static final int INPUT_TYPE = 1;
    public static final int OUTPUT_TYPE = 2;
    public static final int NAMESPACE_TYPE = 3;

    /// Whether the result depends on the declared inputs only: the operation then gets no other
    /// params.
    public boolean cacheable;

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

    /// The operation's descriptions: its info (an rsb:info text, AuthConfigurer.getName), which
    /// makes the info document.
    ///
    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
        compose(descriptions);
    }

    public void setType(int type) {
        this.type = type;
    }

    /// Only the inputs and outputs whose name matches the mask (WildcardMatcher) are written.
    ///
    public void setMask(String mask) {
        this.mask = mask;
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
        if (document == null && infoXml != null && infoXml.trim().length() > 0) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                // the info of an operation may give attribute values without quotes (name=mask)
                String xml = infoXml.replaceAll("(\\s[\\w:#-]+)=([^'\"\\s>]+?)(?=\\s|/?>)", "$1=\"$2\"");
                document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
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

    /**
     * The inputs of the operation: each input the info declares with its value in params, or
     * else its default; all of params when the info declares none (or an input named "*").
     */
    public ParamMap resolveParams(ParamMap params, Connection3 context) throws ServiceException {
        ParamMap in = new ParamMap();
        Document doc = getDocument();
        NodeList inputs = doc == null ? null : doc.getElementsByTagName("input");
        if (inputs == null || inputs.getLength() == 0) {
            in.merge(params);
            return in;
        }
        for (int i = 0; i < inputs.getLength(); i++) {
            Element input = (Element) inputs.item(i);
            String name = input.getAttribute("name");
            if (name.equals("*")) {
                in.merge(params);
            } else if (params.countValues(name) > 0) {
                Vector<String> values = new Vector<String>();
                for (int j = 0; j < params.countValues(name); j++) values.add(params.getValueAt(name, j));
                in.setValues(name, values);
            } else if (input.hasAttribute("default") && in.getValue(name) == null) {
                in.setValue(name, input.getAttribute("default"));
            }
        }
        return in;
    }

    /// The profile attributes the inputs are read from (each input's source), comma-separated;
    /// null when none has one.
    ///
    public String getInputSources() throws ServiceException {
        Document doc = getDocument();
        NodeList inputs = doc == null ? null : doc.getElementsByTagName("input");
        Vector<String> sources = new Vector<String>();
        for (int i = 0; inputs != null && i < inputs.getLength(); i++) {
            String source = ((Element) inputs.item(i)).getAttribute("source");
            if (source.length() > 0) sources.add(source);
        }
        return sources.isEmpty() ? null : String.join(",", sources);
    }

    /// The style of the result: the info's "treatas" ("" when none).
    ///
    public String getStyle() throws ServiceException {
        Document doc = getDocument();
        if (doc == null) return "";
        return doc.getDocumentElement().getAttribute("treatas");
    }

    /**
     * Pushes an item for each input and output of the info: name, type ("input" or "output"),
     * description, and for inputs req and def.
     */
    public void write(Connection3 context) throws ServiceException {
        Document doc = getDocument();
        if (doc == null) return;
        String[] tags = type == INPUT_TYPE ? new String[]{"input"} : type == OUTPUT_TYPE ? new String[]{"attr", "output"}
                : type == NAMESPACE_TYPE ? new String[]{"ns"} : new String[]{"input", "attr", "output"};
        for (String tag : tags) {
            NodeList list = doc.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                if (tag.equals("ns")) {
                    MapRecord ns = new MapRecord();
                    ns.setValue("name", e.getAttribute("prefix"));
                    ns.setValue("type", "namespace");
                    ns.setValue("description", e.getAttribute("name"));
                    context.push(ns);
                    continue;
                }
                if (mask != null && !WildcardMatcher.matches(e.getAttribute("name"), mask)) continue;
                MapRecord item = new MapRecord();
                item.setValue("name", e.getAttribute("name"));
                item.setValue("type", tag.equals("input") ? "input" : "output");
                item.setValue("description", e.getAttribute("desc"));
                if (tag.equals("input")) {
                    item.setValue("req", String.valueOf("true".equalsIgnoreCase(e.getAttribute("required"))));
                    item.setValue("def", e.getAttribute("default"));
                }
                context.push(item);
            }
        }
    }
}
