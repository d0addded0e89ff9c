package CalroVia;

/**
 * Gives the text to show for a message in a context.
 */
public interface MessageLocalizer {
    /**
     * Localizes a message.
     *
     * @param context The context of the message, e.g. {@link MessageFormatter#LOCALIZABLE}.
     * @param message The message (its key).
     * @return The text to show.
     */
    String localize(String context, String message);
}
