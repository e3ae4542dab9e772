/*
 * Handles two callbacks: onAppName runs the subscriber fix registered for a destination name, and
 * onStatus handles a signature verification failure. On such a failure, it posts an error log
 * message on the message bus, records a failed audit event and raises the stored reconnect retry
 * delay. The new delay is double the old one plus up to 10 seconds of random jitter, with the
 * doubled part capped at one hour, so repeated failures back off.
 */
package comm.messages;

import app.accounts.CommConfig;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import com.google.inject.Inject;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubscriberFixHandler implements ActionCallback {
    /**
     * One hour in milliseconds. It caps the doubled delay before the jitter is added back.
     */
    private static final int MAX_RECONNECT_TIMEOUT_MS = 3600000;
    public static final Companion COMPANION = new Companion(null);
    private static final Logger LOGGER;

    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;
    private final SettingsStorage settingsStorage;
    private final Map<String, SubscriberFix> subscriberFixManagers;
    private final AuditSink auditLogger;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(SubscriberFixHandler.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOGGER = logger;
    }

    @Inject
    public SubscriberFixHandler(MessageBus messageBus, BusMessageFactory dsMessageMaker,
                                SettingsStorage settingsStorage, Map<String, SubscriberFix> subscriberFixManagers,
                                AuditSink auditLogger) {
        Intrinsics.checkNotNullParameter(messageBus, "messageBus");
        Intrinsics.checkNotNullParameter(dsMessageMaker, "dsMessageMaker");
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");
        Intrinsics.checkNotNullParameter(subscriberFixManagers, "subscriberFixManagers");
        Intrinsics.checkNotNullParameter(auditLogger, "auditLogger");
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.settingsStorage = settingsStorage;
        this.subscriberFixManagers = subscriberFixManagers;
        this.auditLogger = auditLogger;
    }

    @Override
    public void onAppName(String destination) {
        Intrinsics.checkNotNullParameter(destination, "destination");
        SubscriberFix it = subscriberFixManagers.get(destination);
        // A missing fix is only logged, and any exception from fix is logged and swallowed, so
        // neither case reaches the caller.
        if (it != null) {
            try {
                it.fix();
            } catch (Exception ex) {
                LOGGER.error("Can not fix subscriber", ex);
            }
        } else {
            LOGGER.error("Unsupported destination '" + destination + "'");
        }
    }

    @Override
    public void onStatus(SignatureVerificationException exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        // A null exception message falls back to the same fixed text in both the bus message and
        // the audit event.
        messageBus.send(dsMessageMaker.createMessageWithLevel(exception.getMessage() != null ? exception.getMessage() : "Failed to verify a signature", LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        auditLogger.log(new AuditEvent(null, AuditEventType.SEVER_MESSAGE_SIGNATURE_VERIFICATION, AuditOutcome.FAILURE, exception.getMessage() != null ? exception.getMessage() : "Failed to verify a signature", 1, null));
        SettingsKey settingsKey = CommConfig.RETRY_DELAY_KEY;
        // 30000 ms is used when no retry delay has been stored yet.
        Integer retryTimeout = settingsStorage.getValue(settingsKey).asInteger().or(30000);
        Intrinsics.checkNotNullExpressionValue(retryTimeout, "or(...)");
        int timeoutSetting = retryTimeout.intValue();
        Random random = Random.Default;
        int duration = timeoutSetting * 2;
        int timeoutMsFraction = random.nextInt(10000);
        // Example: a stored 30000 becomes 60000 plus jitter from 0 to 9999, giving 60000 to 69999
        // ms. A stored 2000000 doubles to 4000000, which exceeds the cap and becomes 3600000 plus
        // the same jitter.
        int reconnectTimeout = timeoutMsFraction + duration;
        if (reconnectTimeout > MAX_RECONNECT_TIMEOUT_MS) {
            reconnectTimeout = timeoutMsFraction + MAX_RECONNECT_TIMEOUT_MS;
        }
        LOGGER.debug("Set new reconnect timeout to {}", Integer.valueOf(reconnectTimeout));
        // The delay is written back under the same key, so the next failure doubles this new
        // value.
        settingsStorage.put(settingsKey, StorageValue.ofInt(reconnectTimeout));
    }
}
