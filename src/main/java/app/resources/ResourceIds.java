package app.resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources by the names their callers use.
 */
public final class ResourceIds {
    /** Shown when the kiosk opens a web page while the browser is disabled (BrowserDisabledUrlHandler). */
    public static final int BROWSER_DISABLED = R.string.browser_disabled;

    /** An LG VPN configuration command that failed, with the command and the reason (LgVpnSettingsManagerBroadcastReceiver). */
    public static final int COMMAND_FAILED_FORMAT = R.string.command_failed_format;

    private ResourceIds() {
    }
}
