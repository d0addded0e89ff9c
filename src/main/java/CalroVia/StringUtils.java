package CalroVia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The string and value helpers shared by the driver, the engine and the script keywords.
 */
public class StringUtils {
  public static final String NEW_LINE = System.lineSeparator();

  private static final List<String> CERT_STORE_TYPES = Arrays.asList("USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_FILE", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "PPKFILE", "XMLFILE", "XMLBLOB", "BCFKSFILE", "BCFKSBLOB");

  // Emptiness

  public static boolean isNullOrEmpty(String value) { return value == null || value.length() == 0; }
  public static boolean isBlank(String value) { return value == null || value.trim().length() == 0; }
  public static boolean isNumeric(String value) { return !isNullOrEmpty(value) && value.chars().allMatch(Character::isDigit); }

  // Comparison: the plain names are case-sensitive, the "IgnoreCase" names are not

  public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }
  public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
  public static boolean matchesBoolean(String value, boolean expected) { return toBoolean(value, !expected) == expected; }

  public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
    return value != null && prefix != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
    return value != null && suffix != null && value.length() >= suffix.length() && value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  // Substrings

  public static boolean contains(String value, String part) { return contains(value, part, false); }
  public static boolean contains(String value, String part, boolean ignoreCase) {
    return value != null && part != null && (ignoreCase ? value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : value.contains(part));
  }
  public static boolean containsIgnoreCase(String value, String part) { return contains(value, part, true); }

  // Membership in a list of values

  public static boolean contains(String[] values, String value) { return contains(values, value, false); }
  public static boolean contains(String[] values, String value, boolean ignoreCase) {
    for (String item : values) {
      if (ignoreCase ? equalsIgnoreCase(item, value) : equals(item, value)) {
        return true;
      }
    }
    return false;
  }
  public static boolean containsAny(String value, String[] values) { return values != null && contains(values, value, false); }

  // Conversions from text

  public static boolean toBoolean(String value, boolean dflt) {
    if (isBlank(value)) {
      return dflt;
    }
    String v = value.trim();
    return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
  }

  public static int toInt(String value, int dflt) {
    try {
      return isBlank(value) ? dflt : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }
  public static int toInt(String value) { return toInt(value, 0); }
  public static int orDefault(Integer value, int dflt) { return value == null ? dflt : value; }

  public static long parseLong(String value) {
    try {
      return isBlank(value) ? 0 : Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static int parseCertStoreType(String value) { return value == null ? -1 : CERT_STORE_TYPES.indexOf(value.trim().toUpperCase(Locale.ROOT)); }

  // Throws NumberFormatException when the value is not a number, or is infinite, or is a non-zero number smaller than min.
  public static void checkRange(String value, double min) {
    if (isBlank(value)) {
      return;
    }
    double number = Double.parseDouble(value.trim());
    if (Double.isInfinite(number) || !(number == 0 || Math.abs(number) >= min)) {
      throw new NumberFormatException("The value [" + value + "] is out of range.");
    }
  }

  public static String toCurrency(String value) { return value == null ? null : value.replaceAll("[^0-9.\\-]", ""); }

  // Conversions to text

  public static String valueOf(Object value) { return value == null ? null : value.toString(); }
  public static String toStringOrDefault(Object value, String dflt) { return value == null ? dflt : value.toString(); }
  public static String intToString(int value) { return Integer.toString(value); }
  public static String booleanToString(boolean value) { return value ? "true" : "false"; }
  public static String formatDecimal(BigDecimal value) { return value == null ? null : value.toPlainString(); }

  // Defaults: a null or empty value takes the default

  public static String valueOrDefault(String value, String dflt) { return isNullOrEmpty(value) ? dflt : value; }

  public static String coalesce(String... values) {
    for (String value : values) {
      if (!isNullOrEmpty(value)) {
        return value;
      }
    }
    return null;
  }

  public static String firstNonBlank(String... values) {
    for (String value : values) {
      if (!isBlank(value)) {
        return value;
      }
    }
    return null;
  }

  // Case, names and formatting

  public static String toLower(String value) { return value == null ? null : value.toLowerCase(Locale.ROOT); }
  public static String upperCase(String value) { return value == null ? null : value.toUpperCase(Locale.ROOT); }
  public static String trim(String value) { return value == null ? null : value.trim(); }

  // The lookup form of a name: trimmed and, unless keepCase, lower case.
  public static String normalize(String value) { return normalize(value, false); }
  public static String normalize(String value, boolean keepCase) { return value == null ? null : keepCase ? value.trim() : value.trim().toLowerCase(Locale.ROOT); }

  public static String normalizeUrl(String url, boolean stripSlash) {
    String result = url.trim();
    while (stripSlash && result.endsWith("/")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  public static String quote(String identifier) { return "[" + identifier.replace("]", "]]") + "]"; }
  public static String replace(String value, String target, String replacement) { return value == null ? null : value.replace(target, replacement); }
  public static String combine(String path, String name) { return isNullOrEmpty(path) ? name : path + "." + name; }

  // Replaces {0}, {1}, ... with the arguments; other text, quotes included, stays as it is.
  public static String format(String pattern, Object... args) {
    String result = pattern;
    for (int i = 0; args != null && i < args.length; i++) {
      result = result.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return result;
  }

  // Split and join

  public static String[] split(String value, String separator) { return value.split(Pattern.quote(separator), -1); }
  public static String[] split(String value, char separator) { return split(value, String.valueOf(separator)); }

  // Splits at commas and the given separators; quotes keep separators, escapes take the next character as it is.
  public static String[] splitTokens(String value, boolean trim, char[] separators, boolean skipEmpty, boolean quotes) {
    return splitTokens(value, trim, separators, skipEmpty, quotes, false);
  }

  public static String[] splitTokens(String value, boolean trim, char[] separators, boolean skipEmpty, boolean quotes, boolean escapes) {
    ArrayList<String> tokens = new ArrayList<String>();
    StringBuilder token = new StringBuilder();
    String seps = "," + new String(separators);
    boolean quoted = false;
    for (int i = 0; i <= value.length(); i++) {
      char c = i < value.length() ? value.charAt(i) : ',';
      if (i < value.length() && escapes && c == '\\' && i + 1 < value.length()) {
        token.append(value.charAt(++i));
      } else if (i < value.length() && quotes && c == '"') {
        quoted = !quoted;
      } else if (i == value.length() || (!quoted && seps.indexOf(c) >= 0)) {
        String t = trim ? token.toString().trim() : token.toString();
        if (!skipEmpty || t.length() > 0) {
          tokens.add(t);
        }
        token.setLength(0);
      } else {
        token.append(c);
      }
    }
    return tokens.toArray(new String[0]);
  }

  public static String join(String separator, Object[] values) { return join(separator, Arrays.asList(values)); }

  public static String join(String separator, Collection<?> values) {
    StringJoiner joiner = new StringJoiner(separator);
    for (Object value : values) {
      joiner.add(String.valueOf(value));
    }
    return joiner.toString();
  }
  public static String join(Collection<?> values) { return join(NEW_LINE, values); }

  public static String[] toStringArray(Object[] values) {
    String[] result = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = valueOf(values[i]);
    }
    return result;
  }

  // Maps and lists

  // A snapshot of the keys, so the map may change while they are enumerated.
  public static <K> Enumeration<K> keys(Map<K, ?> map) { return Collections.enumeration(new ArrayList<K>(map.keySet())); }

  public static String[] sortedKeys(Map<?, ?> map, boolean ignoreCase) {
    String[] keys = toStringArray(map.keySet().toArray());
    Arrays.sort(keys, ignoreCase ? String.CASE_INSENSITIVE_ORDER : Comparator.naturalOrder());
    return keys;
  }

  public static void removeKeys(Map<?, ?> map, String[] keys) {
    for (String key : keys) {
      map.remove(key);
    }
  }

  public static <T> void sort(List<T> list, Comparator<? super T> comparator) { list.sort(comparator); }

  // Returns name, or name_1, name_2, ... if it is taken, and records it in names.
  public static String uniqueName(Set<String> names, String name, boolean ignoreCase) {
    String unique = name;
    for (int i = 1; names.contains(ignoreCase ? toLower(unique) : unique); i++) {
      unique = name + "_" + i;
    }
    names.add(ignoreCase ? toLower(unique) : unique);
    return unique;
  }

  // Records

  // Copies every value of source into target; unless overwrite, values target already has are kept.
  public static void copyFields(ChoiceRecord source, ChoiceRecord target, boolean overwrite) throws ServiceException {
    for (String name : source.getNames()) {
      if (overwrite || target.getValue(name) == null) {
        target.setValue(name, source.getValue(name));
      }
    }
  }

  public static void setErrorFields(ChoiceRecord record, String[] messagePaths, String[] errorPaths) throws ServiceException {
    record.setValue("errormessagexpath", join(",", messagePaths));
    record.setValue("errorxpath", join(",", errorPaths));
  }

  // The values whose names match pattern ("param:*"), keyed by the rest of the name.
  public static Hashtable<String, String> collectParams(ChoiceRecord record, String pattern) throws ServiceException {
    String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : pattern;
    Hashtable<String, String> params = new Hashtable<String, String>();
    for (String name : record.getNames()) {
      String value = record.getValue(name);
      if (startsWith(name, prefix, true) && value != null) {
        params.put(name.substring(prefix.length()), value);
      }
    }
    return params;
  }

  // Encodings

  public static String urlEncode(String value) { return URLEncoder.encode(value, StandardCharsets.UTF_8); }
  public static String base64Encode(String value) { return Base64.getEncoder().encodeToString(getBytes(value)); }
  public static String encodeBase64Url(byte[] data) { return Base64.getUrlEncoder().withoutPadding().encodeToString(data); }
  public static byte[] getBytes(String value) { return value.getBytes(StandardCharsets.UTF_8); }
  public static String newGuid() { return UUID.randomUUID().toString(); }

  public static String escapeJson(String value) {
    if (value == null) return null;
    StringBuilder sb = new StringBuilder();
    for (char c : value.toCharArray()) {
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
    }
    return sb.toString();
  }

  public static String unescapeJson(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c != '\\' || i + 1 >= value.length()) {
        sb.append(c);
        continue;
      }
      char e = value.charAt(++i);
      switch (e) {
        case 'n': sb.append('\n'); break;
        case 'r': sb.append('\r'); break;
        case 't': sb.append('\t'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case 'u': sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16)); i += 4; break;
        default: sb.append(e);
      }
    }
    return sb.toString();
  }

  // Names and errors

  public static String getName(Object o) { return o.getClass().getSimpleName(); }

  public static String getMessage(Throwable e) { return e == null ? "" : e.getMessage() != null ? e.getMessage() : e.toString(); }

  public static String stackTraceOf(Throwable e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  // System, files and locks

  public static String getProperty(String name, String dflt) { return System.getProperty(name, dflt); }

  // The OS family: "Windows", "Mac" or "Unix".
  public static String getOsName() {
    String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
  }

  public static boolean fileExists(String path) { return new File(path).isFile(); }
  public static boolean directoryExists(String path) { return new File(path).isDirectory(); }
  public static boolean deleteFile(String path) { return new File(path).delete(); }
  public static String combinePath(String dir, String name) { return Paths.get(dir, name).toString(); }
  public static String getFileName(String path) { return Paths.get(path).getFileName().toString(); }
  public static String resolvePath(String path) { return Paths.get(path).toAbsolutePath().normalize().toString(); }

  public static byte[] readFully(InputStream in) {
    try (InputStream input = in) {
      return input.readAllBytes();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  // The holder written in path + ".lock" ("" if the file is not locked, or locked by someone other than owner).
  public static String queryLock(String owner, String path) throws IOException {
    Path lock = Paths.get(path + ".lock");
    if (!Files.exists(lock)) {
      return "";
    }
    String holder = Files.readString(lock).trim();
    return owner == null || owner.equals(holder) ? holder : "";
  }

  public static void waitOn(Object lock, long millis) { waitOn(lock, millis, true); }

  public static void waitOn(Object lock, long millis, boolean keepInterrupt) {
    synchronized (lock) {
      try {
        lock.wait(millis);
      } catch (InterruptedException e) {
        if (keepInterrupt) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public static void wakeWaiters(Object lock) {
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  /// The text with the characters that XML markup reserves (&, <, >, ") as entities.
  ///
  public static String escapeXml(String value) {
    if (value == null) return null;
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /// The text of UTF-8 bytes.
  ///
  public static String getString(byte[] data) {
    return new String(data, StandardCharsets.UTF_8);
  }
}
