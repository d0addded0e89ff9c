package CalroVia;

/**
 * Glob matching: '*' stands for any text, '?' for any one character; letters match
 * regardless of case.
 */
public class WildcardMatcher {

    public static boolean matches(String value, String pattern) {
        if (value == null || pattern == null) return false;
        return matches(value.toLowerCase(), 0, pattern.toLowerCase(), 0);
    }

    private static boolean matches(String value, int v, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                for (int i = v; i <= value.length(); i++) {
                    if (matches(value, i, pattern, p + 1)) return true;
                }
                return false;
            }
            if (v >= value.length() || (c != '?' && c != value.charAt(v))) return false;
            v++;
            p++;
        }
        return v == value.length();
    }
}
