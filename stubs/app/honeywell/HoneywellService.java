// Stand-in for the helper of Honeywell's system service (a service that only Honeywell devices carry), under the name the agent imports; only the members the agent calls. Like the device's service it keeps the app block list in the system setting "block_install_pkgs", where the agent reads it back.
package app.honeywell;

import android.content.Context;
import android.provider.Settings;

public final class HoneywellService {
    private static Context context;

    private HoneywellService() {
    }

    /** The service for this context's device. */
    public static Object getService(Context serviceContext) {
        context = serviceContext.getApplicationContext();
        return context;
    }

    /** Stores the colon-separated list of packages whose installs and upgrades are blocked. */
    public static boolean setAppBlockList(String packages) {
        return context != null && Settings.System.putString(context.getContentResolver(), "block_install_pkgs", packages);
    }
}
