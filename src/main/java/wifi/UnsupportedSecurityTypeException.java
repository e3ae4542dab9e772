package wifi;

import net.quaritor.mobicontrol.MobiControlRuntimeException;

/**
 * Thrown when invalid security type is specified in wifi settings
 */
public final class UnsupportedSecurityTypeException extends MobiControlRuntimeException {
    /**
     * A runtime exception. The LG and Samsung adapters catch it and report failure.
     */
    public UnsupportedSecurityTypeException(final String ex) {
        super(ex);
    }
}
