/*
 * Reports the remote control library build version under "RcLibraryVersion" and is included in
 * partial snapshots.
 */
package device.snapshot;

import app.policy.AgentConfiguration;
import app.policy.RcApi;

import com.google.inject.Inject;

import remotecontrol.RemoteControlBuildConfig;

import app.util2.KeyValueStore;

public class RcLibraryVersionItem extends SnapshotItem {
    private static final String NAME = "RcLibraryVersion";

    private final AgentConfiguration rcLibraryInfo;
    private final RemoteControlBuildConfig rcVersionProvider;

    @Inject
    public RcLibraryVersionItem(AgentConfiguration rcLibraryInfo, RemoteControlBuildConfig rcVersionProvider) {
        this.rcLibraryInfo = rcLibraryInfo;
        this.rcVersionProvider = rcVersionProvider;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        // Writes only when the agent configuration selects a remote control API other than NONE;
        // with NONE the key is left out of the store entirely.
        if (rcLibraryInfo.getRcConfiguration().getRcApi() != RcApi.NONE) {
            items.putString(NAME, rcVersionProvider.getBuildVersion());
        }
    }

    @Override
    public String getName() {
        return  NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
