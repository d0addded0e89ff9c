/*
 * Builds an operation description as XML text from a parsed info tag. The constructor walks the
 * tag's attributes and sorts the known ones into fixed slots, some matched by prefix and most
 * case-insensitively. It keeps attributes with the other prefix and rejects anything else with a
 * source-location error. It then writes a script envelope with namespace declarations and an
 * opening element carrying every slot, and hands that with the tag body to OperationInfo.compose.
 * At run time the tag only marks entry and exit on the connection, and generating it either traces
 * it or writes its name.
 */
package CalroVia;

import java.util.Enumeration;

public class InfoScript implements ScriptKeyword, ScriptStatement
{
    private String tagName  = null;

    static final KeywordTag TAGS = new KeywordTag(new String[] { "info", "rsb:info", "api:info", "arc:info" });

    private OperationInfo script = null;
    private ScriptNode definition;

    public InfoScript(ScriptNode definition) throws SourceLocationException
    {
        this.definition = definition;

        // getName returns this value, so the generated element and any error text use the name
        // TAGS gives for this node.
        tagName = TAGS.nameFor(definition);

        String desc = "";
        String keywords = "";
        String title = "";
        String treatAs = "list";
        String url = "";
        String props = "";
        // -1 marks the attribute as absent, so no validate attribute is written; otherwise 1 and 0
        // become true and false.
        int validate = -1;
        String compileOptions = "";
        String connection = "";
        String restrictUser = "";
        String restrictRole = "";

        java.util.Hashtable otherAttrs = new java.util.Hashtable();

        ParserState.setPosition(this.definition.getPosition());

        Enumeration attrs = this.definition.attributes.elements();
        while (attrs.hasMoreElements())
        {
            ScriptAttribute defAttr = (ScriptAttribute)attrs.nextElement();
            String name = defAttr.getName();
            // Escaped here because every value is pasted between double quotes in the markup built
            // below.
            String value = StringUtils.escapeXml(defAttr.getValue());

            // desc, title and url match by case-sensitive prefix and are tested first, so e.g.
            // descriptionText fills desc. The later names are lower-cased and most need an exact
            // match, except prop, which matches by prefix.
            if (name.startsWith("desc"))
            {
                desc = value;
            }
            else if (name.startsWith("title"))
            {
                title = value;
            }
            else if (name.startsWith("url"))
            {
                url = value;
            }
            else if (name.toLowerCase().equals("treatas"))
            {
                treatAs = value;
            }
            else if (name.toLowerCase().equals("keywords"))
            {
                keywords = value;
            }
            else if (name.toLowerCase().startsWith("prop"))
            {
                props = value;
            }
            else if (name.toLowerCase().equals("validate"))
            {
                // Any value other than true in some casing, e.g. yes, gives 0 and is written as
                // validate="false".
                validate = value.toLowerCase().equals("true") ? 1 : 0;
            }
            else if (name.toLowerCase().equals("compileoptions"))
            {
                compileOptions = value;
            }
            else if (name.toLowerCase().equals("connection"))
            {
                connection = value;
            }
            else if (name.toLowerCase().equals("restrictuser"))
            {
                restrictUser = value;
            }
            else if (name.toLowerCase().equals("restrictrole"))
            {
                restrictRole = value;
            }
            else if (defAttr.getPrefix().equals("other"))
            {
                // Kept under other:name; a repeated name overwrites the earlier value.
                otherAttrs.put("other:" + name, value);
            }
            else
            {
                throw new SourceLocationException(getName(), "Attribute " + name + " is not recognized by Info keyword.", this.definition);
            }
        }

        StringBuilder data = new StringBuilder();
        data.append("<rsb:script xmlns=\"").append("http://www.rssbus.com/ns?RsbOps/v2/").append("\" xmlns:api=\"").append("http://www.rssbus.com/ns?RsbOps/v2/").append("\" xmlns:rsb=\"").append("http://www.rssbus.com/ns?RsbOps/v2/").append("\" xmlns:other=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" >");
        data.append("<").append(getName()).append(" description=\"").append(desc);
        data.append("\" keywords=\"").append(keywords);
        data.append("\" title=\"").append(title);
        data.append("\" treatas=\"").append(treatAs);
        data.append("\" url=\"").append(url);
        data.append("\" properties=\"").append(props);
        data.append("\" compileoptions=\"").append(compileOptions);
        data.append("\" connection=\"").append(connection);
        data.append("\" restrictuser=\"").append(restrictUser);
        data.append("\" restrictrole=\"").append(restrictRole);
        // Hashtable key order is unspecified, so these extra attributes may come out in a
        // different order from the source.
        for (java.util.Enumeration i = otherAttrs.keys(); i.hasMoreElements(); )
        {
            String attrName = (String)i.nextElement();
            data.append("\" ").append(attrName).append("=\"").append((String)otherAttrs.get(attrName));
        }
        // Each append above leaves its value's closing quote to the next one; this closes the
        // last.
        data.append("\" ");

        if (validate != -1) data.append("validate=\"").append(validate == 1 ? "true" : "false").append("\" ");
        data.append(">");

        script = new OperationInfo(getName(), ResourceUtils.normalize(this.definition.origin.path));
        // An empty or absent tag body is passed as null rather than as empty text.
        script.compose(data.toString(), (this.definition.content != null && this.definition.content.length() > 0 ? this.definition.content.toString() : null), "</", getName(), "></rsb:script>");
    }

    @Override
    public void execute(Connection3 connection) throws ServiceException
    {
        // Execution only records the line and the enter/leave pair; the tag does no work at run
        // time.
        connection.setLine(this.definition.line);
        connection.enter(this);
        connection.leave(this);
    }

    public OperationInfo getScript()
    {
        return script;
    }

    public void setScript(OperationInfo script)
    {
        this.script = script;
    }

    @Override
    public String getName()
    {
        return tagName;
    }

    @Override
    public void generate(NameUtils resolver) throws ServiceException
    {
        // A trace resolver gets the node's description and a message; any other resolver only
        // receives the tag name.
        if(resolver instanceof ExecutionTrace)
        {
            executeOn((ExecutionTrace)resolver);
        }
        else
        {
            resolver.write(this.getName());
        }
    }

    private void executeOn(ExecutionTrace service) throws ServiceException
    {
        if(this.definition != null)
        {
            service.describe(this.definition).flush();
        }
        service.message("There is nothing to be done when Info Executes").flush();
    }
}
