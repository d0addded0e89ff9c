package CalroVia;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An element of a parsed script: its name, attributes, line, children, the markup inside it
 * (content) and the statement (keyword) made from it. The root node of a script holds the
 * script's path; every node's origin is the root.
 */
public class ScriptNode {

    public String name;
    public Vector<ScriptAttribute> attributes = new Vector<ScriptAttribute>();
    public int line;
    public ScriptStatement statement;
    public ScriptNode origin;
    public ScriptNode parent;
    public String path;
    public StringBuilder content = new StringBuilder();
    private Vector<ScriptNode> children = new Vector<ScriptNode>();

    public Vector<ScriptNode> getChildren() {
        return children;
    }

    public int getPosition() {
        return line;
    }

    /// The value of the attribute with the (qualified) name, or null.
    ///
    public String getAttribute(String qualifiedName) {
        for (ScriptAttribute a : attributes) {
            String n = a.getPrefix().length() == 0 ? a.getName() : a.getPrefix() + ":" + a.getName();
            if (n.equalsIgnoreCase(qualifiedName)) return a.getValue();
        }
        return null;
    }

    /// Takes a following sibling node out of the parent's children, for this node's keyword
    /// to run (e.g. an else branch).
    ///
    public void takeNode(ScriptNode node) {
        if (node.parent != null) node.parent.children.remove(node);
        node.parent = this;
    }

    /**
     * Parses a script and makes the statement of each keyword element (rsb:, api: or arc: prefix).
     *
     * @return the root node
     */
    public static ScriptNode parse(String script, String path) throws ServiceException {
        final Vector<ScriptNode> open = new Vector<ScriptNode>();
        final ScriptNode[] root = new ScriptNode[1];
        final ServiceException[] failure = new ServiceException[1];
        DefaultHandler handler = new DefaultHandler() {
            Locator locator;

            @Override
            public void setDocumentLocator(Locator locator) {
                this.locator = locator;
            }

            private void markup(String text) {
                for (ScriptNode n : open) n.content.append(text);
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attrs) {
                StringBuilder tag = new StringBuilder("<").append(qName);
                for (int i = 0; i < attrs.getLength(); i++) {
                    tag.append(' ').append(attrs.getQName(i)).append("=\"").append(StringUtils.escapeXml(attrs.getValue(i))).append('"');
                }
                markup(tag.append('>').toString());
                ScriptNode node = new ScriptNode();
                node.name = qName;
                node.line = locator == null ? 0 : locator.getLineNumber();
                for (int i = 0; i < attrs.getLength(); i++) {
                    node.attributes.add(new ScriptAttribute(attrs.getQName(i), attrs.getValue(i)));
                }
                if (open.isEmpty()) {
                    root[0] = node;
                    node.path = path;
                } else {
                    node.parent = open.lastElement();
                    node.parent.children.add(node);
                }
                node.origin = root[0];
                open.add(node);
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
                ScriptNode node = open.remove(open.size() - 1);
                markup("</" + qName + ">");
                try {
                    node.statement = createStatement(node);
                    if (node.parent != null && node.statement != null) {
                        int i = node.parent.children.indexOf(node);
                        if (i > 0 && node.parent.children.get(i - 1).statement instanceof ScriptKeyword) {
                            ((ScriptKeyword) node.parent.children.get(i - 1).statement).attach(node);
                        }
                    }
                } catch (ServiceException e) {
                    failure[0] = e;
                    throw new org.xml.sax.SAXException(e);
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                markup(StringUtils.escapeXml(new String(ch, start, length)));
            }
        };
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(new InputSource(new StringReader(script)), handler);
        } catch (Exception e) {
            if (failure[0] != null) throw failure[0];
            throw new ServiceException("rsb:parse", "The script " + path + " could not be parsed: " + e.getMessage(), e);
        }
        return root[0];
    }

    /**
     * The statement of a keyword element, or null for other elements (such as the inputs of
     * rsb:info).
     */
    static ScriptStatement createStatement(ScriptNode node) throws ServiceException {
        int colon = node.name.indexOf(':');
        String prefix = colon < 0 ? "" : node.name.substring(0, colon).toLowerCase();
        if (!prefix.equals("rsb") && !prefix.equals("api") && !prefix.equals("arc")) return null;
        String keyword = node.name.substring(colon + 1).toLowerCase();
        switch (keyword) {
            case "script": return new ScriptBlockKeyword(node);
            case "info": return new InfoScript(node);
            case "call": return new CallKeyword(node);
            case "push": return new PushKeyword(node);
            case "match": return new MatchKeyword(node);
            case "else": return new ElseKeyword(node);
            case "set": return new SetTemplateElement(node);
            case "restrict": return new RestrictKeyword(node);
            default: throw new SourceLocationException(node.name, "The keyword " + node.name + " is not supported.", node);
        }
    }
}
