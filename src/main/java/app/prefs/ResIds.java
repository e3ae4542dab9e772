package app.prefs;

import net.quaritor.mobicontrol.core.R;

/**
 * The string resources of the eSIM resolution pending action and its screen.
 */
public final class ResIds {
    public static final int esim_download_retry_later = R.string.esim_download_retry_later;
    public static final int esim_resolve_error_title = R.string.esim_resolve_error_title;
    public static final int esim_resolve_error_message = R.string.esim_resolve_error_message;

    private ResIds() {
    }
}
