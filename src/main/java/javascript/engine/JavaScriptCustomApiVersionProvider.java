/*
 * A snapshot item that records which JavaScript API version the build exposes. It stores the value
 * under a single key, and it is left out of partial snapshots.
 */
package javascript.engine;

import com.google.inject.Inject;

import app.util2.BuildConfigConstants;
import app.util2.KeyValueStore;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

import wifi.toggle.ToggleManager;

public class JavaScriptCustomApiVersionProvider extends SnapshotItem {
    static final String                     API_VERSION_KEY = "JavaScriptCustomApiVersion";
    private final BuildConfigConstants      versionSource;
    private final ToggleManager             featureFlags;

    @Inject
    public JavaScriptCustomApiVersionProvider(final BuildConfigConstants constants, final ToggleManager featureFlags) {
        super();
        this.versionSource = constants;
        this.featureFlags = featureFlags;
    }

    @Override
    public void add(final KeyValueStore snapshot) throws SnapshotException {
        // When the feature flag is on, the upcoming version replaces the current one. Either
        // branch writes the same key exactly once.
        if (this.featureFlags.isEnabled("upcomingJsApiVersion")) {
            snapshot.putString(API_VERSION_KEY, versionSource.getUpcomingJsApiVersion());
            return;
        }
        snapshot.putString(API_VERSION_KEY, versionSource.getJsApiVersion());
    }

    @Override
    public String getName() {
        return API_VERSION_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
