/*
 * Base snapshot item that writes one integer under the name from getName(). The value is the asInt
 * of the license state that the processor reports for the subclass's ElmLicenseType. Items of this
 * type are included in partial snapshots.
 */
package net.quaritor.mobicontrol.license;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

public abstract class BaseSamsungElmLicenseSnapshotItem extends SnapshotItem {

    private final SamsungLicenseStateProcessor samsungLicenseStateProcessor;

    public BaseSamsungElmLicenseSnapshotItem(final SamsungLicenseStateProcessor samsungLicenseStateProcessor) {
        this.samsungLicenseStateProcessor = samsungLicenseStateProcessor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(final KeyValueStore snapshot) throws SnapshotException {
        // getLicenseMode() is called on each add, so the subclass decides which license type is
        // reported at snapshot time.
        snapshot.putInteger(getName(), samsungLicenseStateProcessor.getLicenseState(getLicenseMode()).asInt());
    }

    /**
     * Gets Samsung license mode
     * @return  {@link ElmLicenseType} of the snapshot item
     */
    protected abstract ElmLicenseType getLicenseMode();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
