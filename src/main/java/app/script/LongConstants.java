/*
 * Holds the long value one as a shared public constant.
 */
package app.script;

public final class LongConstants {
    public static final long ONE = 1L;
}
