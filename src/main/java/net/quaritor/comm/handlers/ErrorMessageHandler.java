/*
 * Reacts to an error or status message from the server. The destination code is mapped to a
 * SyncResult, which is then written to the event journal, logged, and sent on the bus with its
 * data and localized text; if the result calls for it, a silent disconnect follows. Depending on
 * the result, authentication preferences are updated, enrollment mode is ended with a bus
 * broadcast, or the snapshot is reactivated. Requests are answered with the same message as the
 * last step.
 */
package net.quaritor.comm.handlers;

import app.auth.AuthPreferences;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;

import app.control.MessageType;

import eventlog.EventLogger;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

import comm.messages.CommErrorMsg;
import comm.messages.SyncResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.snapshot.SnapshotStream;

import strings.StringRetriever;

import app.util2.StringUtils;

public class ErrorMessageHandler extends MessageHandlerBase<CommErrorMsg> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorMessageHandler.class);

    /**
     * Reactivated when the server reports a bad snapshot.
     */
    private final SnapshotStream snapshot;
    private final StringRetriever stringRetriever;
    private final EventLogger eventJournal;
    private final ConnectionSettings connectionSettings;
    /**
     * Receives the auth type, SSO URL and LDAP fallback flag dictated by the server.
     */
    private final AuthPreferences dsAuthenticationStorage;

    @Inject
    public ErrorMessageHandler(
            final SnapshotStream snapshot,
            final MessageBus messageBus,
            final StringRetriever stringRetriever,
            final EventLogger eventJournal,
            final ConnectionSettings connectionSettings,
            final AuthPreferences dsAuthenticationStorage) {
        super(messageBus);
        this.snapshot = snapshot;
        this.stringRetriever = stringRetriever;
        this.eventJournal = eventJournal;
        this.connectionSettings = connectionSettings;
        this.dsAuthenticationStorage = dsAuthenticationStorage;
    }

    /**
     * Add message to the event log journal
     *
     * @param syncResult Sync result
     */
    private void addEventToLogJournal(SyncResult syncResult) {

        final String message = syncResult.getMessage(stringRetriever);

        // Results without message text are never journaled.
        if (!StringUtils.isEmpty(message)) {
            // The two OK results are not journaled, the non-active error is journaled as an error,
            // and every other result as a warning.
            switch (syncResult) {
                case SYNC_ENROLLMENT_OK:
                    break;

                case SYNC_RESULT_OK:
                    break;

                case SYNC_RESULT_ERROR_NONACTIVE:
                    eventJournal.logError(message);
                    break;

                default:
                    eventJournal.logWarning(message);
                    break;
            }
        }
    }

    /**
     * Each of the three enrollment outcomes leaves internal mode first and only then broadcasts
     * its outcome, so listeners see normal mode already set.
     */
    private void handleEnrolmentFailedError() {
        switchFromEnrolmentToNormalMode();
        messageBus.broadcastMessage("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED");
    }

    /**
     * Handles enrollment error. When enrollment mode is finished we have to send "COMMMGR_ENROLLMENT_MISMATCHED"
     * message that notify all listeners.
     */
    private void handleEnrolmentMethodMismatchError() {
        switchFromEnrolmentToNormalMode();
        messageBus.broadcastMessage("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED");
    }

    private void handleEnrolmentResponse() {
        switchFromEnrolmentToNormalMode();
        messageBus.broadcastMessage("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK");
    }

    /**
     * Logs server response
     *
     * @param syncResult server response
     */
    private static void logServerResponse(SyncResult syncResult) {
        final String meaning = syncResult.getMeaning();
        final int error = syncResult.getError();
        // Only the two OK results log at debug level; every other result logs as an error.
        if (syncResult == SyncResult.SYNC_RESULT_OK || syncResult == SyncResult.SYNC_ENROLLMENT_OK) {
            LOGGER.debug("Server response [{}][{}]", meaning, error);
        } else {
            LOGGER.error("Server response [{}][{}]", meaning, error);
        }
    }

    /**
     * Notifies listeners about a server message, that an error occurred
     *
     * @param syncResult containing all necessary data
     */
    private void notifyListenersMessage(SyncResult syncResult) {
        final MessageBundle msgData = new MessageBundle();
        msgData.putAll(syncResult.toMessageData());
        // The "error" key carries the same localized text that goes to the journal.
        msgData.putString("error", syncResult.getMessage(stringRetriever));
        messageBus.sendMessage(new Message2(
                "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED",
                null,
                msgData));
    }

    private void switchFromEnrolmentToNormalMode() {
        connectionSettings.setInternalMode(false);
    }

    @Override
    public void handle(CommErrorMsg msg) {
        SyncResult syncResult = SyncResult.getErrorFromCode(msg.getDestination());
        // Extra data must be attached before the journal, log and bus steps and before SSO_URL is
        // read below.
        syncResult.setExtraData(msg.getExtraData());

        addEventToLogJournal(syncResult);

        logServerResponse(syncResult);

        notifyListenersMessage(syncResult);

        // The disconnect is sent before the auth and enrollment updates below.
        if (syncResult.shouldDisconnect()) {
            messageBus.sendMessage(MessageType.DISCONNECT_SILENT.asMessage());
        }

        switch (syncResult) {
            case SYNC_RESULT_AUTH_REQUIRED:
            case SYNC_RESULT_AUTH_FAIL:
                dsAuthenticationStorage.setAuthType(0);
                break;
            case SYNC_RESULT_AUTH_SIMPLE_FAIL:
            case SYNC_RESULT_AUTH_SIMPLE_REQUIRED:
                dsAuthenticationStorage.setAuthType(2);
                break;
            // SSO alone turns off LDAP fallback and sets auth type 6 along with the server-given
            // URL.
            case SYNC_RESULT_AUTH_SSO_REQUIRED:
                dsAuthenticationStorage.setLdapFallbackEnabled(false);
                dsAuthenticationStorage.setAuthType(6);
                dsAuthenticationStorage.setSsoUrl(syncResult.getExtraData("SSO_URL"));
                break;
            // Unlike the SSO-only case, this leaves the auth type untouched and only enables
            // fallback and stores the URL.
            case SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED:
                dsAuthenticationStorage.setLdapFallbackEnabled(true);
                dsAuthenticationStorage.setSsoUrl(syncResult.getExtraData("SSO_URL"));
                break;

            case SYNC_ENROLLMENT_METHOD_MISMATCH:
                handleEnrolmentMethodMismatchError();
                break;

            case SYNC_RESULT_BAD_SNAPSHOT:
                snapshot.setActive(true);
                break;

            // These three results all count as a failed enrollment.
            case SYNC_ENROLLMENT_VERSION_ERROR:
            case SYNC_RESULT_ERROR_INVALID_OS_VERSION:
            case SYNC_ENROLLMENT_ID_NOT_FOUND:
                handleEnrolmentFailedError();
                break;

            case SYNC_ENROLLMENT_OK:
                handleEnrolmentResponse();
                break;
            default:
        }

        // The reply, if any, is sent after all local state changes.
        if (msg.isRequest()) {
            sendResponse(msg);
        }
    }

}
