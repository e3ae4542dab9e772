/*
 * Adds the text from the support info provider under "SupportInfo" and is included in partial
 * snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import support.SupportInfoProvider;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class SupportInfoItem extends SnapshotItem {
    private static final String NAME = "SupportInfo";

    private final SupportInfoProvider supportInfo;

    @Inject
    public SupportInfoItem(final SupportInfoProvider supportInfo) {
        this.supportInfo = supportInfo;
    }

    @Override
    public void add(final KeyValueStore items) {
        final String info = supportInfo.getSupportInfo();
        // Empty text writes nothing, so the key is absent rather than blank.
        if (!StringUtils.isEmpty(info)) {
            items.putString(NAME, info);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
