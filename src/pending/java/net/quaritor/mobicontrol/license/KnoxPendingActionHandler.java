/*
 * Manages the Knox (KLMS) license entries in the pending-action list. addPendingAction queues a
 * KLMS_ACTIVATE_LICENSE action whose message carries the license id, key and KPE flag. Later calls
 * act only on the first such action: startPendingAction sends its message and
 * updateActivationInProgress rewrites its description. createFailedKpeLicensePendingAction records
 * a KLMS_INVALID_LICENSE entry, and the next successful add removes it again.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import strings.StringKey;
import strings.StringRetriever;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

public class KnoxPendingActionHandler {
    private final PendingActionManager pendingActionManager;
    private final StringRetriever stringRetriever;

    @Inject
    public KnoxPendingActionHandler(PendingActionManager pendingActionManager,
                                    StringRetriever stringRetriever) {
        this.pendingActionManager = pendingActionManager;
        this.stringRetriever = stringRetriever;
    }

    /**
     * Builds the activate action without adding it. Caption and description are chosen as follows:
     * isNew with KPE uses the KPE strings, isNew without KPE uses the plain Knox strings, and any
     * non-new call uses the update strings whatever the KPE flag is.
     */
    private PendingAction createKpeLicensePendingAction(String containerKnoxLicenseId, String containerKnoxLicenseKey,
                                                        boolean isNew, boolean isNewKpeLicense) {
        // Adding a new activation clears any earlier invalid-license entry, so the list never
        // shows both the failure entry and the new request.
        pendingActionManager.deletePendingActionsOfType(PendingActionType.KLMS_INVALID_LICENSE);
        MessageBundle license = new MessageBundle();
        license.putString("knox-license-id", containerKnoxLicenseId);
        license.putString("knox-license-key", containerKnoxLicenseKey);
        // The KPE flag goes into the extras even when isNew is false, even though the captions
        // ignore it in that case.
        license.putBoolean("is-kpe-license", isNewKpeLicense);
        final Message2 message = Message2.forActionWithDataAndExtras("net.quaritor.mobicontrol.samsung.klms.license.APPLY", null, license);

        String caption = stringRetriever.getString(isNew ?
                (isNewKpeLicense ? StringKey.PENDING_KPE_LICENSE : StringKey.PENDING_KNOX_LICENSE) :
                StringKey.PENDING_KNOX_LICENSE_UPDATE
        );

        String description = stringRetriever.getString(isNew ?
                (isNewKpeLicense ? StringKey.PENDING_KPE_LICENSE_DESCRIPTION : StringKey.PENDING_KNOX_LICENSE_DESCRIPTION) :
                StringKey.PENDING_KNOX_LICENSE_DESCRIPTION_UPDATE
        );

        // This action carries the APPLY message, which is what startPendingAction later sends.
        return new PendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE, caption, description, message);
    }

    public void addPendingAction(String containerKnoxLicenseId, String containerKnoxLicenseKey, boolean isNew,
                                 boolean isNewKpeLicense) {
        pendingActionManager.addPendingAction(
                createKpeLicensePendingAction(
                        containerKnoxLicenseId, containerKnoxLicenseKey, isNew, isNewKpeLicense
                )
        );
    }

    /**
     * The failed entry is built without an attached message. Instead, the APPLY message is passed
     * as a format argument to the description string.
     */
    public void createFailedKpeLicensePendingAction() {
        final Message2 message = Message2.forAction("net.quaritor.mobicontrol.samsung.klms.license.APPLY");
        pendingActionManager.addPendingAction(
                new PendingAction(
                        PendingActionType.KLMS_INVALID_LICENSE, stringRetriever.getString(StringKey.KNOX_LICENSE_FAILED_ITEM),
                        stringRetriever.formatString(StringKey.KNOX_LICENSE_FAILED_DESCRIPTION, new Object[]{message})
                )
        );
    }

    public void deletePendingAction(PendingActionType pendingActionType) {
        pendingActionManager.deletePendingActionsOfType(pendingActionType);
    }

    /**
     * Looks only at KLMS_ACTIVATE_LICENSE entries, so a pending invalid-license entry counts as
     * nothing pending.
     */
    public boolean hasPendingAction() {
        return !pendingActionManager.getActionsByType2(PendingActionType.KLMS_ACTIVATE_LICENSE).isEmpty();
    }

    /**
     * Runs only when an activate action is queued and the storage reports a KPE activation. It
     * clears the network-failure flag before sending, then sends the first queued action.
     */
    public void startPendingAction(KnoxLicenseStorage storage) {
        if (hasPendingAction() && storage.isKpeActivation()) {
            storage.setNetworkFailureFlag(false);
            pendingActionManager.sendActionMessage(pendingActionManager.getActionsByType2(PendingActionType.KLMS_ACTIVATE_LICENSE).get(0));
        }
    }

    /**
     * Does nothing when no activate action is queued. Otherwise it replaces the description of the
     * first one with the in-progress text.
     */
    void updateActivationInProgress() {
        if (hasPendingAction()) {
            pendingActionManager.modifyDescription(pendingActionManager.getActionsByType2(PendingActionType.KLMS_ACTIVATE_LICENSE).get(0).getId(),
                                                    stringRetriever.getString(StringKey.PENDING_KNOX_LICENSE_DESCRIPTION_ACTIVATION_IN_PROGRESS));
        }
    }
}
