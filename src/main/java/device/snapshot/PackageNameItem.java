/*
 * Abstract base that writes the package name supplied by a subclass under "BundleId" into every
 * partial snapshot. An empty name throws SnapshotException, which buildPartialSnapshot logs as a
 * warning and getItems turns into BundleId=not_available.
 */
package device.snapshot;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

public abstract class PackageNameItem extends SnapshotItem {
    static final String BUNDLE_ID_KEY = "BundleId";
    /**
     * Set once through the subclass constructor; an empty value makes every add call fail.
     */
    protected final String packageName;

    public PackageNameItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        if (!StringUtils.isEmpty(packageName)) {
            items.putString(BUNDLE_ID_KEY, packageName);
        } else {
            throw new SnapshotException("Cannot retrieve package name of the agent.");
        }
    }

    @Override
    public String getName() {
        return BUNDLE_ID_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
