package app.logging;

/**
 * Maps an expression string to its resolved string.
 */
public interface StringResolver {
    String get(String expression);
}
