package device.snapshot.extra;

import com.google.inject.Inject;

import app.util2.KeyValueStore;
import app.util2.StringUtils;
import device.snapshot.SnapshotItem;

/**
 * The release of the device's kernel (written from its caller, the core snapshot item list, which
 * binds it beside the system info), as the runtime reads it from the kernel ("os.version"); left
 * out when unknown.
 */
public class KernelInfoItem extends SnapshotItem {
    private static final String NAME = "KernelInfo";

    @Inject
    public KernelInfoItem() {
    }

    @Override
    public void add(final KeyValueStore items) {
        final String release = System.getProperty("os.version");
        if (!StringUtils.isBlank(release)) {
            items.putString(NAME, release);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
