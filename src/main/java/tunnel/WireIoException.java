/*
 * An IOException built only from a wrapped cause.
 */
package tunnel;

import java.io.IOException;

public final class WireIoException extends IOException {
    public WireIoException(Throwable cause) {
        super(cause);
    }
}
