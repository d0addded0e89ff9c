/*
 * Lists profile attributes as output records, each with the connectors and operations that
 * reference it. execute loads every key and value of the _profile parameter map into a sorted map.
 * It then runs an operation listing with this object as record handler, so handle records which
 * operations use each name, and names absent from the profile go into a separate pending map. With
 * source set to missing, the pending map replaces the list. Entries whose name matches the mask
 * are then emitted in sorted name order. Both maps live on the instance and persist across calls
 * to execute.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ProfileAttributeList implements AuthConfigurer, RecordHandler
{
    SortedMap attributes    = new TreeMap();
    SortedMap pendingAttributes = new TreeMap();

    @Override
    public String getName()
    {
        // Returns info markup describing the operation's inputs and outputs rather than a plain
        // name; mask defaults to * and source to set.
        return "<rsb:info desc='Shows the attributes held in the profile.'>" +
            "<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
            "<input name=mask desc='The pattern to use to filter profile attributes.' default='*'/>" +
            "<input name=source desc='The profile to be listed.' values='set, missing' default='set'/>" +
            "<output name=name desc='The name of the profile attribute.'/>" +
            "<output name=value desc='The current value of the profile attribute.'/>" +
            "<output name=connector# desc='The connectors that use this profile entry.'/>" +
            "<output name=operation# desc='The operations that use this profile entry.'/>" +
            "</rsb:info>";
    }

    @Override
    public void execute(DataConnection proc) throws ServiceException
    {
        Connection3 auth = ((ServiceContext)proc).getConnection();
        String mask = proc.getInputValue("mask");
        String source = proc.getInputValue("source");

        //Load all of the attribute names and values from the profile.
        ParamMap profile = auth.getParamMap("_profile");
        Vector names = profile.listKeys("*", true);

        //Store them in the master attribute list.
        for(int i = 0; i < names.size(); i++)
        {
            ProfileAttribute attribute = new ProfileAttribute();

            String name = (String)names.get(i);
            attribute.name = name;
            attribute.value = profile.getValue(name);

            attributes.put(name, attribute);
        }

        //Add all of the operations that use the attributes into our master list.
        proc.setOptionsWithFilter("rsbListOperations?listsource=true", null, this, null);

        if(source.equals("missing"))
        {
            //Show the attributes not in the profile.
            attributes = new TreeMap(pendingAttributes);
        }

        for (Iterator i = attributes.values().iterator(); i.hasNext(); )
        {
            ProfileAttribute attribute = (ProfileAttribute)i.next();

            //Only show those that match the mask.
            if (WildcardMatcher.matches(attribute.name, mask))
            {
                proc.setOutputValue("name", attribute.name);
                proc.setOutputValue("value", attribute.value);
                // Each connector and operation is emitted as another value of the same # output
                // before commit ends the record.
                for(int c = 0; c < attribute.connectors.size(); c++)
                {
                    proc.setOutputValue("connector#", (String)attribute.connectors.get(c));
                }
                for(int o = 0; o < attribute.operations.size(); o++)
                {
                    proc.setOutputValue("operation#", (String)attribute.operations.get(o));
                }

                proc.commit();
            }
        }
    }

    @Override
    public void handle(ChoiceRecord record) throws ServiceException
    {
        String rsbSource = record.getValue("rsb:source");

        if(rsbSource != null)
        {
            Vector names = ResourceUtils.splitList(rsbSource, null);
            for(int i = 0; i < names.size(); i++)
            {
                //Add the attribute to the pending list if it is missing.
                ProfileAttribute attribute = (ProfileAttribute)attributes.get((String)names.get(i));
                // A name found in the profile is updated in place; otherwise it is taken from, or
                // first added to, the pending map.
                if(attribute == null)
                {
                    attribute = (ProfileAttribute)pendingAttributes.get((String)names.get(i));
                    if(attribute == null)
                    {
                        attribute = new ProfileAttribute();
                        pendingAttributes.put((String)names.get(i), attribute);
                    }
                }
                attribute.name = (String)names.get(i);
                // Nothing is deduplicated: an operation that lists the same name twice adds its
                // connector and short name twice.
                attribute.connectors.add(record.getValue("rsb:connector"));
                attribute.operations.add(record.getValue("rsb:shortname"));
            }
        }
    }

    class ProfileAttribute
    {
        public ArrayList connectors = new ArrayList();
        public ArrayList operations = new ArrayList();
        public String value = "";
        public String name  = "";
    }
}
