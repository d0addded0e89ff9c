/*
 * Builds a URL from a base address plus a table of named parameters, each holding a list of
 * values. The constructor splits any query string off the given address and feeds its pairs
 * through addParam, so later calls edit those same entries. toString writes the parameters back
 * either as one comma-joined value per key or as one key=value pair per value, URL-encoding values
 * unless encoding is turned off. Keys come out in Hashtable enumeration order, not the order they
 * were added.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class UrlBuilder {
    private final String baseUrl;
    private boolean encoded = true;
    private boolean multiValued = true;
    /**
     * Keyed by parameter name, and each list keeps values in the order they were added. The field
     * is initialised before the constructor body runs, which parseBaseUrl depends on when it calls
     * addParam.
     */
    private Hashtable<String, ArrayList<String>> params = new Hashtable<String, ArrayList<String>>();

    public UrlBuilder(String base) {
        baseUrl = parseBaseUrl(base);
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public void addParam(String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, new ArrayList<String>());
        }
        params.get(key).add(value);
    }

    /**
     * Replaces only the first value of an existing key and leaves any later values in place. An
     * absent key is ignored rather than added.
     */
    public void setParam(String key, String value) {
        if (params.containsKey(key)) {
            params.get(key).set(0, value);
        }
    }

    public void removeParam(String key) {
        if (params.containsKey(key)) {
            params.remove(key);
        }
    }

    public boolean hasParam(String key) {
        return params.containsKey(key);
    }

    public String getParam(String key) {
        return params.containsKey(key) ? params.get(key).get(0) : null;
    }

    public String getJoinedParam(String key, boolean encoded) {
        return params.containsKey(key)
            ? (encoded ? StringUtils.urlEncode(StringUtils.join(",", params.get(key))) : StringUtils.join(",", params.get(key)))
            : null;
    }

    private void appendParam(StringBuilder url, String key, String value, boolean isFirst) {
        if (!isFirst) {
            url.append("&");
        }

        url.append(key);
        url.append("=");
        // Encoding applies to the whole value, so in multi-valued mode the commas joined between
        // values are passed through urlEncode as well.
        url.append(encoded ? StringUtils.urlEncode(value) : value);
    }

    @Override
    public String toString() {
        if (params.size() == 0) {
            return baseUrl;
        }

        StringBuilder url = new StringBuilder(baseUrl);
        Enumeration keys = params.keys();
        boolean isFirst = !baseUrl.contains("?");

        url.append(isFirst ? "?" : "&");
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();

            // Example: values [1, 2] under key a are written here as a=1,2, and by the loop below
            // as a=1&a=2.
            if (multiValued) {
                appendParam(url, key, StringUtils.join(",", params.get(key)), isFirst);
                isFirst = false;
            } else {
                for (Iterator<String> it = params.get(key).iterator(); it.hasNext(); ) {
                    String value = it.next();
                    appendParam(url, key, value, isFirst);
                    isFirst = false;
                }
            }
        }
        return url.toString();
    }

    public void setEncoded(boolean encode) {
        encoded = encode;
    }

    private String parseBaseUrl(String url) {
        /*
         * Split off the query string and record its parameters
         */
        if (StringUtils.contains(url, "?", false)) {
            String[] split = StringUtils.split(url, "?");
            String baseUrl = split[0];
            String[] urlParams = StringUtils.split(split[1], "&");

            for (String param : urlParams) {
                if (StringUtils.contains(param, "=", false)) {
                    String[] parts = StringUtils.split(param, "=");
                    // The value is everything after the first '=', so b=x=y records key b with
                    // value x=y. Pairs without any '=' are dropped.
                    addParam(parts[0], param.substring(parts[0].length() + 1));
                }
            }

            return baseUrl;
        } else {
            return url;
        }
    }

    /**
     * Returns the live table, so changes made through it show up in later toString calls.
     */
    public Hashtable<String, ArrayList<String>> getParams() {
        return params;
    }
}
