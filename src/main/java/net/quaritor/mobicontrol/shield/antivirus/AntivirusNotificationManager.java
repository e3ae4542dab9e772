/*
 * Posts and removes pending actions about a detected malware package or a quarantined one that can
 * be restored. Each action is keyed by an id of "quarantine." or "restore." followed by the
 * package name, and carries a message bundle with the application name, package and threat
 * details. Adding an action first deletes any action with the same id; removal goes by that id or,
 * for all of them, by the two pending action types.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;

import com.google.inject.Inject;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.core.R;

import app.pending.PendingActionManagerAccess;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import app.messagebus.MessageBundle;

public class AntivirusNotificationManager extends PendingActionManagerAccess {

    private final Context context;

    @Inject
    public AntivirusNotificationManager(Context context,
                                        PendingActionManager pendingActionManager) {
        super(pendingActionManager);
        this.context = context;
    }

    /**
     * Both factories validate their inputs, build the same message bundle and differ only in
     * action type, string resources and id prefix; for package "com.example.app" the id here is
     * "quarantine.com.example.app".
     */
    private PendingAction createMalwarePendingAction(String applicationName, String applicationPackage, ThreatInfo threatInfo) {
        Preconditions2.checkNotEmpty(applicationName, "applicationName parameter can't be null or empty.");
        Preconditions2.checkNotEmpty(applicationPackage, "applicationPackage parameter can't be null or empty.");
        Preconditions2.checkNotNullWithMessage(threatInfo, "threatInfo parameter can't be null.");

        final MessageBundle messageData = createMessageData(applicationName, applicationPackage, threatInfo);
        String title = context.getString(R.string.malware_detection_pending_action_title);
        String description = context.getString(R.string.malware_detection_pending_action_description, applicationName);
        final PendingAction pendingAction = new PendingAction(PendingActionType.MALWARE_QUARANTINE, title, description, messageData);
        pendingAction.setId("quarantine." + applicationPackage);
        return pendingAction;
    }

    /**
     * The threat type id goes in as an int and the names and package as strings.
     */
    private static MessageBundle createMessageData(String applicationName, String applicationPackage, ThreatInfo threatInfo) {
        final MessageBundle messageData = new MessageBundle();
        messageData.putString("applicationName", applicationName);
        messageData.putString("applicationPackage", applicationPackage);
        messageData.putString("threatName", threatInfo.getThreatName());
        messageData.putInt("threatTypeId", threatInfo.getThreatTypeId());
        return messageData;
    }


    private PendingAction createRestorePendingAction(String applicationName, String applicationPackage, ThreatInfo threatInfo) {
        Preconditions2.checkNotEmpty(applicationName, "applicationName parameter can't be null or empty.");
        Preconditions2.checkNotEmpty(applicationPackage, "applicationName parameter can't be null or empty.");
        Preconditions2.checkNotNullWithMessage(threatInfo, "threatInfo parameter can't be null.");

        final MessageBundle messageData = createMessageData(applicationName, applicationPackage, threatInfo);
        String title = context.getString(R.string.quarantine_restore_pending_action_title);
        String description = context.getString(R.string.quarantine_restore_pending_action_description, applicationName);
        final PendingAction pendingAction = new PendingAction(PendingActionType.MALWARE_RESTORE, title, description, messageData);
        pendingAction.setId("restore." + applicationPackage);
        return pendingAction;
    }

    /**
     * Deletes by the same id it is about to add, so a repeated detection of one package replaces
     * its earlier quarantine action instead of adding a second.
     */
    public void addMalwareNotification(String applicationName, String applicationPackage, ThreatInfo threatInfo) {
        PendingAction pendingAction = createMalwarePendingAction(applicationName, applicationPackage, threatInfo);
        getPendingActionManager().deletePendingActionById("quarantine." + applicationPackage);
        getPendingActionManager().addPendingAction(pendingAction);
    }

    /**
     * Same replace-by-id pattern with the restore prefix; quarantine and restore actions for one
     * package have different ids and can exist together.
     */
    public void addRestoreNotification(String applicationName, String applicationPackage, ThreatInfo threatInfo) {
        PendingAction pendingAction = createRestorePendingAction(applicationName, applicationPackage, threatInfo);
        getPendingActionManager().deletePendingActionById("restore." + applicationPackage);
        getPendingActionManager().addPendingAction(pendingAction);
    }

    /**
     * Clears both kinds by type, whatever the package.
     */
    public void removeAllNotifications() {
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.MALWARE_RESTORE);
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.MALWARE_QUARANTINE);
    }

    /**
     * Builds the id exactly as createMalwarePendingAction does, so the action added for this
     * package is the one deleted.
     */
    public void removeMalwareNotification(final String malwarePackageName) {
        Preconditions2.checkNotEmpty(malwarePackageName, "malwarePackageName parameter can't be null or empty.");
        getPendingActionManager().deletePendingActionById("quarantine." + malwarePackageName);
    }

    /**
     * Matches the id built by createRestorePendingAction in the same way.
     */
    public void removeRestoreNotification(final String malwarePackageName) {
        Preconditions2.checkNotEmpty(malwarePackageName, "malwarePackageName parameter can't be null or empty.");
        getPendingActionManager().deletePendingActionById("restore." + malwarePackageName);
    }

}
