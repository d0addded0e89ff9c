package CalroVia;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;


class VCardCodec extends BaseVCard implements VCardListener {

    private StringBuffer buffer;
    private Hashtable groups = new Hashtable();
    private Hashtable params = new Hashtable();
    private String currentName;
    private ServiceException error;
    private boolean cardPropertyOnly;
    private String displayName;


    private static String LINE_END = "\r\n";
    private static Hashtable KNOWN_PROPERTIES = new Hashtable();
    private static Object KNOWN_MARKER = new Object();
    static {
        KNOWN_PROPERTIES.put("BEGIN", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("END", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("SOURCE", KNOWN_MARKER);

        KNOWN_PROPERTIES.put("KIND", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("BDAY", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ANNIVERSARY", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("PRODID", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("REV", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("UID", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("VERSION", KNOWN_MARKER);

        KNOWN_PROPERTIES.put("TITLE", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ROLE", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("LANG", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("TZ", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("EMAIL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("XML", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("NICKNAME", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ORG", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("MEMBER", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("RELATED", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CATEGORIES", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("NOTE", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("URL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("FBURL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CALADRURI", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CALURI", KNOWN_MARKER);

        KNOWN_PROPERTIES.put("FN", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("N", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("PHOTO", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("LOGO", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("SOUND", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("KEY", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("GENDER", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ADR", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("TEL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("IMPP", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("GEO", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CLIENTPIDMAP", KNOWN_MARKER);
    }


    @Override
    public void reset() {
        buffer = new StringBuffer();
        groups.clear();
        params.clear();
        error = null;
        currentName = "";
        cardPropertyOnly = false;
        displayName = "unnamed";
    }


    @Override
    public void write(OutputStreamWriter out) throws ServiceException {
        prepare();
        DataConnection store = getStore();
        boolean cardpropertyonly = StringUtils.toBoolean(store.getInputValue("cardpropertyonly"), false);
        try {
            out.write("BEGIN:VCARD" + LINE_END);
            String prefix = store.getInputValue("prefix");
            if (StringUtils.isNullOrEmpty(prefix)) {
                prefix = "*";
            }
            String[] colNames = store.getInput().findNames(prefix);
            Vector cardColNames = new Vector();
            Vector subtypeColNames = new Vector();
            for (int i=0; i < colNames.length; i++) {
                String name = colNames[i];
                if (StringUtils.isNullOrEmpty(name)) {
                    continue;
                }
                String subtype = "";
                String trimmedName = "";
                String columnText = colNames[i];
                int pos = colNames[i].indexOf(':');
                if (pos > -1) {
                    subtype = colNames[i].substring(0,pos).toLowerCase();
                    columnText = colNames[i].substring(pos + 1);
                }
                if (KNOWN_PROPERTIES.containsKey(name.toUpperCase())) {
                    cardColNames.add(name);
                }
                else if (subtype.equals("params")) {
                    int size = store.getRowCount(name);
                    Vector lst = new Vector(size);
                    if (!StringUtils.isNullOrEmpty(columnText)) {
                        for (int a=0; a<size; a++) {
                            lst.add(store.getInputValue(name + "#" + (a+1)));
                        }
                    }
                    params.put(columnText, lst);
                }
                else if (!cardpropertyonly) {
                    subtypeColNames.add(name);
                }
            }
            //write out card-level props first
            for (int i=0; i<cardColNames.size(); i++) {
                writeProperty(out, (String) cardColNames.get(i), true);
            }
            if (!cardpropertyonly) { //write out custom props
                for (int i=0; i<subtypeColNames.size(); i++) {
                    writeProperty(out, (String) subtypeColNames.get(i), false);
                }
            }
            out.write("END:VCARD" + LINE_END);
        }
        catch (Exception exc) {
            error = new QueryException("rsb:write", exc.getMessage());
        }
        if (error != null) {
            throw error;
        }
    }


    private void writeProperty(OutputStreamWriter out, String colName, boolean isCardProp) throws java.io.IOException, ServiceException {
        int size = getStore().getRowCount(colName);
        if (size > 1) {
            for (int a=0; a<size; a++) {
                writePropertyValue(out, colName, a, isCardProp);
            }
        }
        else {
            writePropertyValue(out, colName, 0, isCardProp);
        }
    }


    private void writePropertyValue(OutputStreamWriter out, String colName, int index, boolean isCardProp) throws java.io.IOException, ServiceException {
        DataConnection propStore = getStore();
        String colLabel = colName;
        String propLabel = colName.toUpperCase();
        int pos = propLabel.indexOf(':');
        if (pos > -1) {
            propLabel = propLabel.substring(pos+1);
        }
        if (index > 0) {
            colLabel += "#" + (index+1);
        }
        if (!isCardProp && !colName.startsWith("X-")) {
            propLabel = "X-CUSTOM-" + propLabel;
        }
        Vector paramList = new Vector();
        collectParams(colName, index, paramList); //get param name/values if any
        String colValue = propStore.getInputValue(colLabel);

        out.write(propLabel);
        if (paramList.size() > 0) {
            for (int a=0; a<paramList.size(); a++) {
                PropertyParam p = (PropertyParam) paramList.get(a);
                out.write(";");
                out.write(p.name);
                out.write("=");
                out.write(p.getValue());
            }
        }
        // a line break in the value is written as \n, so that the property stays on its line
        out.write(":" + colValue.replaceAll("\r\n|\r|\n", "\\\\n") + LINE_END);
    }


    private void collectParams(String colName, int index, Vector paramList) {
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith(colName)) {
                Vector valueList = (Vector) params.get(key);
                if (index < valueList.size() && colName.length() + 1 < key.length()) {
                    PropertyParam p = new PropertyParam();
                    p.name = key.substring(colName.length() + 1).toUpperCase();
                    p.value = (String) valueList.get(index);
                    paramList.add(p);
                }
            }
        }
    }


    @Override
    public void read(InputStreamReader in) throws ServiceException {
        prepare();
        cardPropertyOnly = StringUtils.toBoolean(getStore().getInputValue("cardpropertyonly"), false);
        VCardReader reader = new VCardReader(this);
        char[] buff = new char[1024];
        StringBuffer bytes = new StringBuffer();
        int read = 0;
        try {
            while ((read = in.read(buff, 0, buff.length)) > 0) {
                bytes.append(buff,0,read);
            }
        }
        catch (Exception exc) {
            throw new QueryException("rsb:read", "Unable to read from the file.");
        }
        reader.parse(bytes.toString());

        if (error != null) {
            throw error;
        }
    }


    @Override
    public void addProperty(String propName, String text) {
        currentName = propName.toLowerCase();
        String currentProp = propName.toUpperCase();
        PropertyGroup group;
        if (!groups.containsKey(currentName)) {
            group = new PropertyGroup();
            groups.put(currentName, group);
        }
        else {
            group = (PropertyGroup) groups.get(currentName);
            group.increment();
        }

        DataConnection store = getStore();
        ValueTokenizer vtok = new ValueTokenizer();
        if (store == null) {
            return;
        }
        try {
            if (currentProp.equals("BEGIN")) {
                reset();
                buffer.append("<table>");
                store.getOutput().copyFrom(new MapRecord());
            }
            else if (currentProp.equals("END")) {
                buffer.append("</table>");
                store.appendOutputValue(displayName, buffer.toString());
            }
            else if (currentProp.equals("SOURCE")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("KIND")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("BDAY")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("ANNIVERSARY")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("PRODID")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("REV")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("UID")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("VERSION")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("TITLE")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("ROLE")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("LANG")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("TZ")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("EMAIL")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("XML")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("NICKNAME")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("ORG")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("MEMBER")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("RELATED")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("CATEGORIES")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("NOTE")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("URL")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("FBURL")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("CALADRURI")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("CALURI")) {
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("FN")) {
                displayName = text;
                storeValue(store, currentName + "#" + group.count, text);
            }
            else if (currentProp.equals("N")) {
                Vector itemList = new Vector(5);
                vtok.setDelimiter(';');
                vtok.setText(text);
                while (vtok.hasMoreTokens()) {
                    itemList.add(vtok.nextToken());
                }

                int i = 0;
                int size = itemList.size();
                if (i < size) { //familyname
                    storeValue(store, "familyname", StringUtils.valueOf(itemList.get(i++)));
                    if (i < size) { //givenname
                        storeValue(store, "givenname", StringUtils.valueOf(itemList.get(i++)));
                        if (i < size) { //additionalnames
                            storeValue(store, "additionalnames", StringUtils.valueOf(itemList.get(i++)));
                            if (i < size) { //honorificprefixes
                                storeValue(store, "honorificprefixes", StringUtils.valueOf(itemList.get(i++)));
                                if (i < size) { //honorificsuffixes
                                    storeValue(store, "honorificsuffixes", StringUtils.valueOf(itemList.get(i++)));
                                }
                            }
                        }
                    }
                }
            }
            else if (currentProp.equals("PHOTO") || currentProp.equals("LOGO")
                    || currentProp.equals("SOUND") || currentProp.equals("KEY")) {
                vtok.setDelimiter(':');
                vtok.setText(text);
                if (vtok.hasMoreTokens() && vtok.nextToken().toLowerCase().equals("data")) {
                    //inline data: media type, optional encoding, then the payload
                    vtok.setDelimiter(';');
                    if (vtok.hasMoreTokens()) {
                        storeValue(store, currentName + "_type#" + group.count, vtok.nextToken());
                    }
                    if (vtok.remainder().indexOf(',') > -1) {
                        vtok.setDelimiter(',');
                        if (vtok.hasMoreTokens()) {
                            storeValue(store, currentName + "_encoding#" + group.count, vtok.nextToken());
                        }
                    }
                    storeValue(store, currentName + "#" + group.count, vtok.remainder());
                }
                else {
                    storeValue(store, currentName + "_type#" + group.count, "URI");
                    storeValue(store, currentName + "#" + group.count, text);
                }
            }
            else if (currentProp.equals("GENDER")) {
                String gender = "unknown";
                if (!StringUtils.isNullOrEmpty(text)) {
                    switch (text.toUpperCase().charAt(0)) {
                        case 'M': gender = "male";
                            break;
                        case 'F': gender = "female";
                            break;
                        case 'O': gender = "other";
                            break;
                        case 'N': gender = "none";
                            break;
                        case 'U': 
                        default: gender = "unknown";
                            break;
                    }
                }
                storeValue(store, "gender", gender);
            }
            else if (currentProp.equals("ADR")) {
                Vector itemList = new Vector(5);
                vtok.setDelimiter(';');
                vtok.setText(text);
                while (vtok.hasMoreTokens()) {
                    itemList.add(vtok.nextToken());
                }

                int i = 0;
                if (i < itemList.size()) { //pobox
                    storeValue(store, "adr_pobox#" + group.count, StringUtils.valueOf(itemList.get(i++)));
                    if (i < itemList.size()) { //ext
                        storeValue(store, "adr_ext#" + group.count, StringUtils.valueOf(itemList.get(i++)));
                        if (i < itemList.size()) { //street
                            storeValue(store, "adr_street#" + group.count, StringUtils.valueOf(itemList.get(i++)));
                            if (i < itemList.size()) { //locality
                                storeValue(store, "adr_locality#" + group.count, StringUtils.valueOf(itemList.get(i++)));
                                if (i < itemList.size()) { //region
                                    storeValue(store, "adr_region#" + group.count, StringUtils.valueOf(itemList.get(i++)));
                                    if (i < itemList.size()) { //code
                                        storeValue(store, "adr_code#" + group.count, StringUtils.valueOf(itemList.get(i++)));
                                        if (i < itemList.size()) { //country
                                            storeValue(store, "adr_country#" + group.count, StringUtils.valueOf(itemList.get(i++)));
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            else if (currentProp.equals("TEL")) {
                vtok.setText(text);
                vtok.setDelimiter(':');
                if (text != null && text.indexOf(':') > -1) {
                    vtok.nextToken(); //skip protocol part
                }
                String number = StringUtils.valueOf(vtok.remainder()); //get number part
                if (number.indexOf("ext") > -1) {
                    vtok.setDelimiter(';');
                    number = vtok.nextToken();
                    vtok.setDelimiter('=');
                    vtok.nextToken(); //skip
                    storeValue(store, "ext#" + group.count, StringUtils.valueOf(vtok.remainder()));
                }
                storeValue(store, "tel#" + group.count, number);
            }
            else if (currentProp.equals("IMPP")) {
                vtok.setDelimiter(':');
                vtok.setText(text);
                storeValue(store, "impp_protocol#" + group.count, StringUtils.valueOf(vtok.nextToken()));
                storeValue(store, "impp#" + group.count, StringUtils.valueOf(vtok.nextToken()));
            }
            else if (currentProp.equals("GEO")) {
                vtok.setDelimiter(':');
                vtok.setText(text);
                if (text != null && text.indexOf(':') > -1) {
                    vtok.nextToken(); //skip scheme part
                }
                storeValue(store, "geo#" + group.count, StringUtils.valueOf(vtok.remainder()));
            }
            else if (currentProp.equals("CLIENTPIDMAP")) {
                vtok.setDelimiter(';');
                vtok.setText(text);
                storeValue(store,
                        currentName + "_" + StringUtils.valueOf(vtok.nextToken()),
                        StringUtils.valueOf(vtok.nextToken()));
            }
            else if (!cardPropertyOnly) {
                //go ahead and build the column name from what we got
                storeValue(store, currentProp + "#" + group.count, text);
            }
        }
        catch (ServiceException exc) {
            error = exc;
        }
    }


    private void storeValue(DataConnection store, String colName, String colValue) {
        try {
            if (!StringUtils.isNullOrEmpty(colValue)) {
                buffer.append("<tr><td>");
                buffer.append(colName);
                buffer.append("</td><td>");
                buffer.append(colValue);
                buffer.append("</td></tr>");
                store.setOutputValue(colName, colValue);
            }
        }
        catch (ServiceException exc) {
            error = exc;
        }
    }


    @Override
    public void updateProperty(String simpleName, String value) {
        DataConnection store = getStore();
        if (store != null) {
            PropertyGroup group = (PropertyGroup) groups.get(currentName);
            try {
                store.setOutputValue(currentName + "_" + simpleName + "#" + group.count, value);
            }
            catch (ServiceException exc) {
                error = exc;
            }
        }
    }


}
