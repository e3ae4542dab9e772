/*
 * Implements LicensePendingActionHelper with every method doing nothing, and addPendingActions
 * always returns false, so no Knox license pending action is recorded, started or removed through
 * this class.
 */
package net.quaritor.mobicontrol.license;

public final class KnoxNoopLicensePendingActionHelper implements LicensePendingActionHelper {

    @Override
    public void updateActivationInProgress() {

    }

    @Override
    public boolean addPendingActions(final String licenseId, final String licenseKey, final boolean isNew, final boolean isNewKpeLicense) {
        return false;
    }

    @Override
    public void startPendingActions() {

    }

    @Override
    public void deletePendingActions() {

    }
}
