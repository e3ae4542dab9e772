package resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the Knox attestation, by the names their callers use.
 */
public final class Strings {
    public static final int attestation_error = R.string.knox_attestation_error;

    private Strings() {
    }
}
