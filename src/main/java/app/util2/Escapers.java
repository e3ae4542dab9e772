package app.util2;

/**
 * The escapers that KeyValueStore serializes with when the caller names none.
 */
public final class Escapers {

    /**
     * Leaves keys and values as they are.
     */
    public static final StringEscaper DEFAULT = new StringEscaper.PassthroughEscaper();

    private Escapers() {
    }
}
