package CalroVia;

/**
 * The position (script line) that the parser of the current thread is at, for its messages.
 */
public class ParserState {

    private static final ThreadLocal<Integer> position = new ThreadLocal<Integer>();

    public static void setPosition(int line) {
        position.set(line);
    }

    public static int getPosition() {
        Integer line = position.get();
        return line == null ? 0 : line;
    }
}
