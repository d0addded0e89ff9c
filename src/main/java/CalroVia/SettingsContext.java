/*
 * Parameter map named _context that exposes the session's parameter table. Keys are listed from
 * that table and must match both the requested pattern and this instance's own filter, which
 * createChild sets for a child. getValues renders an item found in the session as a
 * comma-separated key=value string. setSetting allows only the two output-format settings to be
 * changed.
 */
package CalroVia;

import java.util.Enumeration;
import java.util.Vector;

class SettingsContext extends AbstractParamMap {
    public static final String CONTEXT_TABLE = "_context";
    public String filter = "*";
    private Connection3 session = null;
    
    @Override
    public void setSetting(String setting, String value) throws ServiceException {
        // The key is taken from the position equal to the prefix length and then lowercased, so
        // settings:OutputFormat sets the output format. Only outputformat and outputformatoptions
        // are accepted; anything else throws.
        if (setting.indexOf("settings:")==-1) throw new ServiceException("rsb:context", "You can only change the settings using the context object.");
        String key = setting.substring("settings:".length());
        key=StringUtils.toLower(key);
        if (key.equals("outputformat")) {
            this.session.output.format=value;
        } else if (key.equals("outputformatoptions")) {
            this.session.output.formatOptions=value;
        } else {
            throw new ServiceException("rsb:context", "Invalid setting " + setting);
        }
        
    }
    
    public SettingsContext(Connection3 session) {
        super();
        this.session = session;
        this.name = CONTEXT_TABLE;
    }
    
    @Override
    public ParamMap createChild(String pattern, boolean currentOnly) {
        // A child shares the same session and differs only in its filter.
        SettingsContext sc = new SettingsContext(this.session);
        sc.filter = pattern;
        return sc;
    }

    @Override
    public String getValues(String query, boolean withMeta) throws ServiceException {
        // Asking for the context table itself returns the literal CONTEXT.
        if (query.equals(CONTEXT_TABLE))
            return "CONTEXT";

        // An item the session cannot find gives an empty string.
        ParamMap ctx = session.findItem(query);
        String result = "";
        if (ctx != null) {
            Vector<String> keys = ctx.listKeys("*", false);

            for (int s = 0; s < keys.size(); s++) {
                if (s != 0)
                    result = String.valueOf(result) + ",";

                String key = keys.get(s);
                int rows = ctx.countValues(key);
                // A single-valued key renders as key=value. A multi-valued key is numbered from 1,
                // so a with x and y gives a#1=x,a#2=y. Null values render as empty.
                if (rows <= 1) {
                    String value = ctx.getValue(key);
                    if (value == null)
                        value = "";

                    result = String.valueOf(result) + String.valueOf(key) + "=" + value;
                } else {
                    for (int r = 1; r <= rows; r++) {
                        if (r != 1)
                            result = String.valueOf(result) + ",";

                        String value = ctx.getValueAt(key, r - 1);
                        if (value == null)
                            value = "";

                        result = String.valueOf(result) + String.valueOf(key) + "#" + r + "=" + value;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public Vector<String> listKeys(String pattern, boolean currentOnly) {
        // A null pattern lists every key that passes the instance filter.
        if (pattern == null)
            pattern = "*";

        Vector<String> result = new Vector<String>();
        Enumeration<String> k = this.session.getParamTable().keys();
        while (k.hasMoreElements()) {
            String key = k.nextElement();
            if (WildcardMatcher.matches(key, pattern) && WildcardMatcher.matches(key, filter)) {
                result.add(key);
            }
        }

        return result;
    }
}
