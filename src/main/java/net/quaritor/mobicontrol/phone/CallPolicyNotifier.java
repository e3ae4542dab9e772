/*
 * Reports a blocked call in up to three ways. A toast goes to the user and a NotifyMessage goes to
 * the server, each only when the policy's matching flag is set, and an info entry is always
 * written to the event log. Message texts come from StringRetriever templates filled with the
 * number, and a null number is replaced by a fixed placeholder.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;

import comm.messages.CommMessageSender;
import comm.messages.LogEventType;
import comm.messages.NotifyMessage;

import eventlog.EventLogger;

import strings.StringKey;
import strings.StringRetriever;

import toast.ToastManager;

/**
 * Notify server/user/administrator about application of call policy
 */
public class CallPolicyNotifier {

    /**
     * Substituted for a null number in both the user text and the server text.
     */
    static final String UNKNOWN = "unknown/private number";

    private final CommMessageSender commMessageSender;
    private final StringRetriever stringRetriever;
    private final PhoneIdentifiers hardwareInfo;

    private final EventLogger eventJournal;

    private final ToastManager toastManager;

    @Inject
    public CallPolicyNotifier(CommMessageSender commMessageSender, StringRetriever stringRetriever,
                                PhoneIdentifiers hardwareInfo, EventLogger eventJournal, ToastManager toastManager) {
        this.commMessageSender = commMessageSender;
        this.stringRetriever = stringRetriever;
        this.hardwareInfo = hardwareInfo;
        this.eventJournal = eventJournal;
        this.toastManager = toastManager;
    }

    private void notifyServer(boolean isIncoming, String number) {
        String serverMessage = getStringServerCallBlocked(number);
        LogEventType eventType = LogEventType.OUTGOING_BLOCKED;
        if (isIncoming) {
            eventType = LogEventType.INCOMING_BLOCKED;
        }
        // The event type marks the call direction, and the device id from PhoneIdentifiers
        // identifies the sender.
        NotifyMessage msg = new NotifyMessage(serverMessage, hardwareInfo.getDeviceId(), eventType);
        commMessageSender.send(msg);
    }

    private void notifyUser(boolean isIncoming, String number) {
        String userMessage = getStringCallBlocked(isIncoming, number);
        toastManager.show(userMessage);
    }

    String getStringCallBlocked(boolean isIncoming, String number) {
        String result;

        if (number == null) {
            number = UNKNOWN;
        }

        // The outgoing text is always built first and is then replaced by the incoming text when
        // isIncoming is true.
        result = stringRetriever.getString(StringKey.OUTGOING_CALL_BLOCKED, number);
        if (isIncoming) {
            result = stringRetriever.getString(StringKey.INCOMING_CALL_BLOCKED, number);
        }

        return result;
    }

    /**
     * The server text carries only the number; the direction travels in the event type instead.
     */
    String getStringServerCallBlocked(String number) {
        if (number == null) {
            number = UNKNOWN;
        }

        return stringRetriever.getString(StringKey.PHONE_NUMBER, number);
    }

    public void notify(boolean isIncoming, String number, CallPolicy callPolicy) {
        if (callPolicy.isNotifyUser()) {
            notifyUser(isIncoming, number);
        }

        if (callPolicy.isNotifyServer()) {
            notifyServer(isIncoming, number);
        }

        // Logged regardless of the notify flags, with the same text the user toast would show.
        eventJournal.logInfo(getStringCallBlocked(isIncoming, number));
    }
}
