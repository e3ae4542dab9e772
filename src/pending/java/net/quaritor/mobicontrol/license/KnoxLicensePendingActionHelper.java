/*
 * Implements the license pending-action contract by forwarding each call to
 * KnoxPendingActionHandler. Adding always reports success. Deleting removes only the KLMS
 * activate-license action. Starting runs a queued action only when one exists, and it passes the
 * license storage to that action.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to add/delete/start pending actions for Knox license activation.
 */
public final class KnoxLicensePendingActionHelper implements LicensePendingActionHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxLicensePendingActionHelper.class);

    private final KnoxPendingActionHandler knoxPendingActionHandler;
    private final KnoxLicenseStorage storage;

    @Inject
    public KnoxLicensePendingActionHelper(
            final KnoxPendingActionHandler knoxPendingActionHandler,
            final KnoxLicenseStorage storage) {
        this.knoxPendingActionHandler = knoxPendingActionHandler;
        this.storage = storage;
    }

    @Override
    public boolean addPendingActions(
            final String licenseId,
            final String licenseKey,
            final boolean isInitialActivation,
            final boolean isKpeLicense) {
        knoxPendingActionHandler.addPendingAction(
                licenseId,
                licenseKey,
                isInitialActivation,
                isKpeLicense);
        // This method always returns true, so while this helper is bound,
        // KnoxLicenseProcessor.activateLicence never falls back to immediate silent activation.
        return true;
    }

    @Override
    public void deletePendingActions() {
        // Only the activate-license type is removed; any other pending action types stay queued.
        knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE);
    }

    @Override
    public void updateActivationInProgress() {
        knoxPendingActionHandler.updateActivationInProgress();
    }

    @Override
    public void startPendingActions() {
        // The check makes a start request with nothing queued a no-op, for example when
        // network-change retries arrive repeatedly.
        if (knoxPendingActionHandler.hasPendingAction()) {
            LOGGER.debug("Pending action found");
            knoxPendingActionHandler.startPendingAction(storage);
        }
    }

}
