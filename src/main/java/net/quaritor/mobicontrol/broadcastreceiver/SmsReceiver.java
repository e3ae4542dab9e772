/*
 * Intercepts incoming SMS broadcasts and handles those whose body starts with the "%MC%" header.
 * Each raw PDU is decoded, and a matching message has the header stripped. It is then logged to
 * the event journal, shown as a persistent notification that opens the injected main activity, and
 * passed with its sender address to the SMS command processor. PDUs without the header are only
 * collected; when none remain, the broadcast is aborted. The injected fields are filled on each
 * onProcess call.
 */
package net.quaritor.mobicontrol.broadcastreceiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import app.notification.NotificationData;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.script.SmsCommandProcessor;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsReceiver extends ProtectedBroadcastReceiver {

    private static final String INTENT_PARAM = "pdus";
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final String SMS_HEADER_PATTERN = "%MC%";

    @Inject
    private NotificationPresenter notificationMessageManager;

    @Inject
    @Named("named-main-activity")
    private Class<? extends Activity> mainActivity;

    @Inject
    private SmsCommandProcessor smsScriptCommandHandler;

    @Inject
    private EventLogger journal;

    /**
     * Set on each onProcess call and read by processSmsMessage for resources and the notification
     * intent, so processSmsMessage needs onProcess to have run first.
     */
    private Context context;

    private static final Logger LOGGER = LoggerFactory.getLogger(SmsReceiver.class);

    @Override
    public void onProcess(final Context aContext, final Intent intent) {
        // Fields are injected on every broadcast rather than once; ProtectedBroadcastReceiver runs
        // onProcess only after an injector exists, so getInjector is ready here.
        InjectorAccess.getInjector().injectMembers(this);
        context = aContext;
        if (SMS_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The extra is read as an Object array whose elements getMessages casts to byte[]
                // PDUs one by one.
                Object[] pdus = (Object[]) bundle.get(INTENT_PARAM);
                if (pdus != null) {
                    List<SmsInfo> messages = new ArrayList<>();
                    List<Object> otherMsgsPdus = getMessages(messages, pdus);

                    for (SmsInfo msg : messages) {
                        processSmsMessage(msg);
                    }
                    if (!messages.isEmpty() && otherMsgsPdus.isEmpty()) {
                        // all the processed messages are ours
                        LOGGER.error("- Our messages [{}] other messages [{}]. Broadcast cancelled - other messages will not be processed!",
                                messages.size(), otherMsgsPdus.size());
                    }
                    // With 1 header message and 1 other, nothing is aborted and both PDUs stay in
                    // the broadcast. An empty pdus array leaves both lists empty, so it also
                    // aborts.
                    if (otherMsgsPdus.isEmpty()) {
                        // no messages left unprocessed, cancel broadcast to prevent display in native
                        // "Messages" app
                        abortBroadcast();
                    }
                } else {
                    LOGGER.error("- pdus is null!");
                }
            } else {
                LOGGER.error("- bundle is null!");
            }
        }
    }

    /**
     * Splits PDUs into two groups: header messages become SmsInfo entries in the caller's list,
     * and all others are returned as their original PDU objects. For the body "%MC%  abc ", the
     * four header characters are cut and the rest is trimmed to "abc". Each PDU is judged on its
     * own, so a message split over several PDUs counts as ours only for the parts whose own body
     * starts with the header.
     */
    private static List<Object> getMessages(List<SmsInfo> messages, Object[] pdus) {
        List<Object> otherMsgsPdus = new ArrayList<>();
        for (Object p : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) p);
            String msgBody = sms.getMessageBody();
            // A null body is treated as another app's message and kept for the broadcast.
            if (msgBody != null && isOurMessage(msgBody)) {
                messages.add(new SmsInfo(msgBody.substring(SMS_HEADER_PATTERN.length()).trim(), sms));
            } else {
                otherMsgsPdus.add(p);
            }
        }
        return otherMsgsPdus;
    }

    private static boolean isOurMessage(String msgBody) {
        return msgBody.startsWith(SMS_HEADER_PATTERN);
    }


    /**
     * For each message this writes one journal entry with a fixed localized string, posts one
     * notification with the stripped body, and then gives the body and originating address to the
     * command processor.
     */
    void processSmsMessage(SmsInfo msg) {
    	LOGGER.info("receive new sms [{}]", msg);
        String eventLogMessage = context.getResources().getString(R.string.str_eventlog_sms_received);
        journal.logInfo(eventLogMessage);
        NotificationData notification = new NotificationWithIntentBuilder(
        		new Intent(context, mainActivity))
                .setText(msg.getBody())
                .useDefaultId()
                .setReplaceExisting()
                .setPersistent()
                .build();
        notificationMessageManager.showWithAppName(notification);
        smsScriptCommandHandler.processSms(msg.getBody(), msg.getMessage().getOriginatingAddress());
        LOGGER.info("receive new sms ---");
    }

    /**
     * Pairs the header-stripped body with the decoded SmsMessage so the sender address stays
     * available.
     */
    static class SmsInfo {

        private final String body;
        private final SmsMessage message;

        SmsInfo(String aBody, SmsMessage aMessage) {
            body = aBody;
            message = aMessage;
        }

        public SmsMessage getMessage() {
            return message;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            // Logging uses the display originating address, while processSmsMessage passes
            // getOriginatingAddress to the command processor.
            return String.format("Sms Message from[%s] body[%s]", getMessage().getDisplayOriginatingAddress(), getBody());
        }
    }


}
