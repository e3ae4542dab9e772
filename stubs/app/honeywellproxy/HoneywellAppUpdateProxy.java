// Stand-in for the agent's client of the Honeywell MDM proxy's app update service (a service that only Honeywell MDM devices carry), under the name the agent imports; only the members the agent calls. Like the device's service it keeps the app block list in the system setting "block_install_pkgs", where the agent reads it back.
package app.honeywellproxy;

import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;

public class HoneywellAppUpdateProxy {
    private final Context context;

    @Inject
    public HoneywellAppUpdateProxy(Context context) {
        this.context = context;
    }

    /** Stores the colon-separated list of packages whose installs and upgrades are blocked. */
    public boolean updateBlockList(String packages) {
        return Settings.System.putString(context.getContentResolver(), "block_install_pkgs", packages);
    }
}
