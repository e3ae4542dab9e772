package resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the Knox certificate failure report, by the names their callers use
 * (%1$s: Knox's failure message, %2$s: the module that failed).
 */
public final class AuditEvent {
    public static final int FAILURE_MESSAGE_FORMAT = R.string.knox_certificate_failure;

    private AuditEvent() {
    }
}
