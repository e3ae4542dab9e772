package device.snapshot;

import app.policy.AgentConfiguration;
import app.policy.RcApi;

import com.google.inject.Inject;

import rclib.RcVersionProvider;

import app.util2.KeyValueStore;

public class RcLibraryVersionItem extends SnapshotItem {
    private static final String NAME = "RcLibraryVersion";

    private final AgentConfiguration rcLibraryInfo;
    private final RcVersionProvider rcVersionProvider;

    @Inject
    public RcLibraryVersionItem(AgentConfiguration rcLibraryInfo, RcVersionProvider rcVersionProvider) {
        this.rcLibraryInfo = rcLibraryInfo;
        this.rcVersionProvider = rcVersionProvider;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        // The version is written only when an RC API is configured. Otherwise the key is absent
        // from the snapshot.
        if (rcLibraryInfo.getRcSettings().getRcApi() != RcApi.NONE) {
            items.putString(NAME, rcVersionProvider.getVersion());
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
