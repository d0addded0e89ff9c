/*
 * Static string, file and digest helpers shared by the codec code. Locale-aware case comparison
 * and root-locale lowercasing feed hash-name normalization. That normalization maps many spellings
 * and object identifiers to one canonical digest name. The two file writers open an output file,
 * write their parts in a fixed order and always close what they opened. Any I/O failure is
 * rethrown as CodecException.
 */
package CalroVia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

class CryptoUtils
{
    private static final Locale ROOT_LOCALE;
    
    /**
     * A null locale makes this a plain String.equalsIgnoreCase comparison.
     */
    public static boolean equalsIgnoreCase(final String s, final String s2) {
        return equalsIgnoreCaseIn(s, s2, null);
    }
    
    /**
     * Two nulls compare equal, and a single null never does. Strings of different length are
     * rejected before any case mapping is tried.
     */
    public static boolean equalsIgnoreCaseIn(final String str, final String str2, final Locale locale) {
        if (str == null || str2 == null) {
            return str == null && str2 == null;
        }
        if (str.length() != str2.length()) {
            return false;
        }
        if (locale == null) {
            return str.equalsIgnoreCase(str2);
        }
        if (str == str2 || str.equals(str2)) {
            return true;
        }
        final String lowerCase = str.toLowerCase(locale);
        final String lowerCase2 = str2.toLowerCase(locale);
        if (lowerCase == lowerCase2 || lowerCase.equals(lowerCase2)) {
            return true;
        }
        // Upper-casing the lowered forms as well catches letters whose lowercase forms differ but
        // whose uppercase forms agree.
        final String upperCase = lowerCase.toUpperCase(locale);
        final String upperCase2 = lowerCase2.toUpperCase(locale);
        return upperCase == upperCase2 || upperCase.equals(upperCase2);
    }
    
    public static String toLowerRoot(final String s) {
        return (s != null) ? s.toLowerCase(CryptoUtils.ROOT_LOCALE) : null;
    }
    
    /**
     * Accepts a name with or without a hyphen, or its dotted object identifier, in any case, and
     * returns one canonical spelling. For example, "SHA256" becomes "sha-256". A null input is
     * treated as empty and returns an empty result. Anything unrecognised throws CodecException
     * 1099.
     */
    public static String normalizeHashName(String lowerRoot) {
        String s = "";
        if (lowerRoot == null) {
            lowerRoot = s;
        }
        lowerRoot = toLowerRoot(lowerRoot);
        if (lowerRoot.equals(s)) {
            s = "";
        }
        else if (lowerRoot.equals("sha1") || lowerRoot.equals("sha-1") || lowerRoot.equals("1.3.14.3.2.26")) {
            s = "sha1";
        }
        else if (lowerRoot.equals("md5") || lowerRoot.equals("1.2.840.113549.2.5")) {
            s = "md5";
        }
        else if (lowerRoot.equals("sha-256") || lowerRoot.equals("sha256") || lowerRoot.equals("2.16.840.1.101.3.4.2.1")) {
            s = "sha-256";
        }
        else if (lowerRoot.equals("sha-384") || lowerRoot.equals("sha384") || lowerRoot.equals("2.16.840.1.101.3.4.2.2")) {
            s = "sha-384";
        }
        else if (lowerRoot.equals("sha-512") || lowerRoot.equals("sha512") || lowerRoot.equals("2.16.840.1.101.3.4.2.3")) {
            s = "sha-512";
        }
        else {
            if (!lowerRoot.equals("sha-224") && !lowerRoot.equals("sha224")) {
                if (!lowerRoot.equals("2.16.840.1.101.3.4.2.4")) {
                    throw new CodecException(1099, "Unsupported hash algorithm.");
                }
            }
            s = "sha-224";
        }
        return s;
    }
    
    /**
     * Writes the prefix array only when the flag is true. It then copies the stream in 4096-byte
     * chunks if one is given, and otherwise writes the second array. The method closes the input
     * stream as well as the file, so callers must not reuse the stream.
     */
    public static void writeFile(final byte[] array, final boolean b, final InputStream inputStream, final byte[] b2, final String s) {
        FileOutputStream fileOutputStream = null;
        try {
            final File file = new File(s);
            fileOutputStream = new FileOutputStream(file);
            if (b) {
                fileOutputStream.write(array);
            }
            if (inputStream != null) {
                final byte[] array2 = new byte[4096];
                int offset = 0;
                // Copying stops as soon as read returns zero or a negative count.
                while ((offset = inputStream.read(array2, 0, array2.length)) > 0) {
                    fileOutputStream.write(array2, 0, offset);
                }
            }
            else {
                fileOutputStream.write(b2);
            }
        }
        catch (Exception detail) {
            throw new CodecException(1000, CodecException.describe(detail));
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException ex) {}
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (IOException ex2) {}
        }
    }
    
    /**
     * Lays out an HTTP-style message in a file. An optional first line comes first, followed by a
     * Content-Length header equal to the body's byte count, the header terminator, and then the
     * body. An empty body still gets "Content-Length: 0".
     */
    public static void writeHttpBody(final String s, final byte[] array, final String name) {
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(name);
            if (!ByteArrays.isNullOrEmpty(s)) {
                fileOutputStream.write(ByteArrays.toBytes(s));
                fileOutputStream.write(HttpConstants.LINE_BREAK);
            }
            fileOutputStream.write(ByteArrays.toBytes("Content-Length: " + array.length));
            fileOutputStream.write(HttpConstants.HEADER_END);
            if (array.length > 0) {
                fileOutputStream.write(array);
            }
        }
        catch (FileNotFoundException detail) {
            throw new CodecException(detail);
        }
        catch (IOException detail2) {
            throw new CodecException(detail2);
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * The name goes straight to MessageDigest, so it must be a JCA algorithm name. An unknown name
     * becomes a ServiceException that keeps the original cause.
     */
    public static byte[] digest(final String algorithm, final byte[] data) throws ServiceException {
        try {
            return java.security.MessageDigest.getInstance(algorithm).digest(data);
        }
        catch (java.security.NoSuchAlgorithmException ex) {
            throw new ServiceException(null, "Unknown digest algorithm " + algorithm + ".", ex);
        }
    }

    static {
        ROOT_LOCALE = new Locale("");
    }
}
