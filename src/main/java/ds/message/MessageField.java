package ds.message;

/**
 * One indexed field of a DS alert: the id of the condition that raised it and the value read.
 */
public final class MessageField {

    private final String key;

    private final String value;

    public MessageField(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
