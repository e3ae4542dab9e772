package strings;

/**
 * Turns a {@link StringKey} into its text in the agent's language, with the given arguments put
 * into the text's placeholders.
 * <p>
 * The callers name the same look-up in several ways; each default method is that look-up.
 */
public interface StringRetriever {
    String getString(StringKey key, Object... args);

    default String getFormattedString(StringKey key, Object... args) {
        return getString(key, args);
    }

    default String getSystemString(StringKey key, Object... args) {
        return getString(key, args);
    }

    default String format(StringKey key, Object... args) {
        return getString(key, args);
    }

    default String formatString(StringKey key, Object... args) {
        return getString(key, args);
    }

    default String get(StringKey key, Object... args) {
        return getString(key, args);
    }

    default String resolve(StringKey key, Object... args) {
        return getString(key, args);
    }

    default String resolveString(StringKey key) {
        return getString(key);
    }

    default String retrieve(StringKey key) {
        return getString(key);
    }

    default String getText(StringKey key) {
        return getString(key);
    }
}
