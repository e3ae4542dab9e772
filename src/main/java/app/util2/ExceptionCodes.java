/*
 * Maps an exception to a numeric error code by testing its type in a fixed order, returning -1 for
 * null or any type not listed.
 */
package app.util2;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;

/**
 * Exceptions and Windows error codes equivalence matrix.
 */
public final class ExceptionCodes {

    private ExceptionCodes() {
    }

    /**
     * Subclasses take their parent's entry, so a NumberFormatException gives 87, and an
     * IOException of another kind falls through to -1.
     */
    public static int toWin32ErrorCode(final Exception ex) {
        return ex == null ? -1 :
                ex instanceof SecurityException ? 5 :
                        ex instanceof IllegalArgumentException ? 87 :
                                ex instanceof FileNotFoundException ? /*ERROR_FILE_NOT_FOUND*/ 2 :
                                        ex instanceof InterruptedIOException ? /*ERROR_CANCELLED*/ 1223 :
                                                -1;
    }
}
