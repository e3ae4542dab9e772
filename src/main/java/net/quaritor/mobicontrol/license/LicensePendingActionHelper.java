package net.quaritor.mobicontrol.license;

public interface LicensePendingActionHelper {
    /**
     * KnoxNoopLicensePendingActionHelper ignores every call here and returns false from
     * addPendingActions.
     */
    void updateActivationInProgress();

    /**
     * Add pending actions for knox licenses.
     *
     * @param licenseId the license id for the knox license.
     * @param licenseKey The license key for the knox license.
     * @param isNew true if the action is to add a new license.
     * @param isNewKpeLicense true if a new KPE license is being activated.
     */
    boolean addPendingActions(final String licenseId,
                              final String licenseKey,
                              final boolean isNew,
                              final boolean isNewKpeLicense);

    void startPendingActions();

    void deletePendingActions();
}
