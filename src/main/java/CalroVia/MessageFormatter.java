package CalroVia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Localizes message masks and fills their {0}, {1}, ... placeholders.
 */
public class MessageFormatter {
    /**
     * The context in which a localizer is asked for the text of a message mask.
     */
    public static final String LOCALIZABLE = "localizable";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    /**
     * Fills the placeholders of a mask.
     *
     * @param mask The message mask.
     * @param args The values of {0}, {1}, ...
     * @return The message.
     */
    public static String format(String mask, Object... args) {
        Matcher m = PLACEHOLDER.matcher(mask);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int index = Integer.parseInt(m.group(1));
            String value = index < args.length ? String.valueOf(args[index]) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Localizes a mask and fills its placeholders.
     *
     * @param localizer The localizer.
     * @param mask The message mask.
     * @param args The values of {0}, {1}, ...
     * @return The message.
     */
    public static String format(MessageLocalizer localizer, String mask, Object... args) {
        return format(localizer.localize(LOCALIZABLE, mask), args);
    }

    /**
     * Creates the exception with a localized and formatted message.
     *
     * @param localizer The localizer.
     * @param location Where the error comes from.
     * @param mask The message mask.
     * @param args The values of {0}, {1}, ...
     * @return The exception ready to be thrown.
     */
    public static ServiceException createException(MessageLocalizer localizer, String location, String mask, Object... args) {
        return new ServiceException(location, format(localizer, mask, args));
    }
}
