/*
 * Adds the plugin version string to full snapshots under MdmPluginVersion, taken from the app info
 * that the API info source returns.
 */
package device.snapshot;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.policy.ApiInfoSource;
import app.util2.KeyValueStore;
import app.version.SyveTroAppInfo;

public class MdmPluginVersionItem extends SnapshotItem {
    private static final String MDM_PLUGIN_VERSION_KEY = "MdmPluginVersion";

    private final ApiInfoSource pluginVersionProvider;

    @Inject
    public MdmPluginVersionItem(ApiInfoSource pluginVersionProvider) {
        this.pluginVersionProvider = pluginVersionProvider;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
       Optional<SyveTroAppInfo> info = pluginVersionProvider.getInfo();
       // When no app info is present the key is still written, with an empty string, so the field
       // is always in the snapshot.
       items.putString(MDM_PLUGIN_VERSION_KEY, info.isPresent() ? info.get().getVersionString() : "");
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return MDM_PLUGIN_VERSION_KEY;
    }
}
