package app.res;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources by the names their callers use.
 */
public final class StringIds {
    /** Reported to the server when the kiosk lacks the draw-over-apps permission (DrawOverPermissionLockdown). */
    public static final int ERROR_MESSAGE = R.string.draw_over_permission_why_needed;

    private StringIds() {
    }
}
