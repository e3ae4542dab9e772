/*
 * Outcome of applying a feature, with its integer code; fromCode searches the four values and
 * returns UNDEFINED (-1) for any code other than -2, 0 or 1.
 */
package policy.feature;

public enum ApplyResult {
    REAPPLYING(-2),
    UNDEFINED(-1),
    SUCCESS(0),
    FAILURE(1);

    private final int code;

    ApplyResult(final int code) {
        this.code = code;
    }

    public static ApplyResult fromCode(final int code) {
        for (final ApplyResult value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return UNDEFINED;
    }


    public int getCode() {
        return code;
    }
}
