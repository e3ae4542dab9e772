package app.collection;

/**
 * Rule parsing problem.
 *
 */
public class RuleParseException extends RuntimeException {

    /**
     * Instantiates a new Rule parse exception.
     *
     * @param value      the key-value
     * @param parseError the parse error
     */
    public RuleParseException(String value, Throwable parseError) {
        // Unchecked, and the message carries the whole raw rule value.
        super("Failed to parse rule: " + value, parseError);
    }
}
