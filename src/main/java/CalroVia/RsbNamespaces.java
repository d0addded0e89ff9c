/*
 * Holds shared namespace declaration strings and list file names, plus static helpers that rewrite
 * operation and formatter names and parse long values from text. The name helpers work only on the
 * shape of the string, and the two parse methods differ only in how they treat bad input. No state
 * is kept between calls.
 */
package CalroVia;

public class RsbNamespaces
{
    public static final String rsbNamespace = "<ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/>";
    public static final String infoNamespace = "<ns prefix='info' name='http://www.vendor.example/ns?RsbOps/v2/'/>";
    public static final String fileNamespace = "<ns prefix='file' name='http://www.vendor.example/ns?RsbOps/v2/'/>";
    public static final String feedNamespace = "<ns prefix='feed' name='http://www.vendor.example/ns?RsbOps/v2/'/>";
    public static final String dateFormatterNamespace = "<ns prefix='date' name=http://www.vendor.example/formatters/date />";
    public static final String htmlFormatterNamespace = "<ns prefix=html name=http://www.vendor.example/formatters/html />";
    public static final String miscFormatterNamespace = "<ns prefix=misc name=http://www.vendor.example/formatters/misc />";
    public static final String mathFormatterNamespace = "<ns prefix=math name=http://www.vendor.example/formatters/math />";
    public static final String formatFormatterNamespace = "<ns prefix=format name=http://www.vendor.example/formatters/format />";
    public static final String stringFormatterNamespace = "<ns prefix=string name=http://www.vendor.example/formatters/string />";
    public static final String opListFileName = "oplist.xml";
    public static final String evalListFileName = "evallist.xml";

    /**
     * Inserts "ops." before the first uppercase letter, so "fooBar" gives "fooops.Bar". Returns
     * null for null or empty input, for names containing a dot, for names that start uppercase,
     * and for names with no uppercase letter.
     */
    public static String toOpsName(String p)
    {
        if (p == null || p.length() == 0)
            return null;
        int d = p.lastIndexOf('.');
        char[] buffer = p.toCharArray();
        if (d != -1 || buffer[0] >= 'A' && buffer[0] <= 'Z')
            return null;
        int x = -1;
        for (int i = 0; i < buffer.length; i++)
        {
            if (buffer[i] < 'A' || buffer[i] > 'Z')
                continue;
            x = i;
            break;
        }
        if (x == -1 || x == 0)
            return null;
        return new String(buffer, 0, x) + "ops." + p.substring(x);
    }

    /**
     * Null yields 0 rather than an error. Whitespace is trimmed, and any parse failure, including
     * overflow past the long range, is rethrown as a ServiceException that carries the original
     * text.
     */
    public static long parseLongStrict(String l)
            throws ServiceException
    {
        if (l == null)
            return 0L;
        try
        {
            return Long.parseLong(l.trim());
        } catch (Exception e)
        {
            throw new ServiceException("rsb:StrFormat", "Error parsing long value [" + l + "]");
        }
    }

    /**
     * Parses the same way as parseLongStrict, but null, malformed or out-of-range text all return
     * defaultValue instead of failing.
     */
    public static long parseLongOrDefault(String l, long defaultValue)
            throws ServiceException
    {
        if (l == null)
            return defaultValue;
        try
        {
            return Long.parseLong(l.trim());
        } catch (Exception e)
        {
        }
        return defaultValue;
    }

    /**
     * First, if the second-to-last dot segment contains "ops" preceded by two or more characters
     * starting lowercase, the name collapses to that lead plus the last segment: "a.xyops.Name"
     * becomes "xyName". Then modes 2, 3 and 4 pick a prefix; if it is found, everything through it
     * is dropped and the rest is lowercased, so "rssbus.formatters.Date" in mode 2 gives "date".
     */
    static String normalizeFormatterName(String op, int mode)
    {
        String op1 = op;
        String s = ".";
        char[] delimiters = s.toCharArray();
        String[] parts = op.split("\\.");
        if (parts.length > 1)
        {
            String part = parts[(parts.length - 2)];
            int i = part.indexOf("ops");
            if (i != -1)
            {
                char[] pc = part.substring(0, i).toCharArray();
                if (pc.length > 1 && pc[0] >= 'a' && pc[0] <= 'z')
                    op1 = new String(pc) + parts[(parts.length - 1)];
            }
        }
        int i = 0;
        String prefix = null;
        switch (mode)
        {
            case 2:
                prefix = "rssbus.formatters.";
                break;
            case 3:
                prefix = "rssbus.itemformatters.";
                break;
            case 4:
                prefix = "rssbus.feedformatters.";
        }

        if (prefix != null)
        {
            i = op1.indexOf(prefix);
            if (i != -1)
                op1 = op1.substring(i + prefix.length()).toLowerCase();
        }
        return op1;
    }

    static String getOperationName(OperationInfo oinfo)
    {
        return oinfo.getName();
    }
}
