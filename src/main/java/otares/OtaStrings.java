package otares;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the OTA system update commands, by the names their callers use.
 */
public final class OtaStrings {
    /** A system update through the device maker's OTA service failed (PanasonicOtaUpdateCommand). */
    public static final int otaFailed = R.string.ota_failed;

    private OtaStrings() {
    }
}
