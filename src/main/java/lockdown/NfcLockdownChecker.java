/*
 * Checks whether NFC can be used for lockdown authentication and reports problems on the message
 * bus. When NFC authentication is on in the lockdown settings, it asks the NFC detector whether
 * NFC is supported and then whether it is enabled, logging each answer. An unsupported or a
 * disabled adapter sends one informational custom message with a localized text. Nothing is sent
 * when NFC authentication is off.
 */
package lockdown;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.nfc.NfcDetectorManager;
import strings.StringKey;
import strings.StringRetriever;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NfcLockdownChecker {
    public static final Companion Companion = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(NfcLockdownChecker.class);
    private final LockdownSettingsStore lockdownStorage;
    private final NfcDetectorManager nfcDetectorManager;
    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;
    private final StringRetriever stringRetriever;

    @Inject
    public NfcLockdownChecker(LockdownSettingsStore lockdownStorage, NfcDetectorManager nfcDetectorManager,
                                MessageBus messageBus, BusMessageFactory dsMessageMaker,
                                StringRetriever stringRetriever) {
        this.lockdownStorage = lockdownStorage;
        this.nfcDetectorManager = nfcDetectorManager;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
    }

    private final void sendNfcError(StringKey key) {
        // The text is looked up by key, and the message goes out as a custom message at INFO
        // level, not as an error.
        this.messageBus.send(this.dsMessageMaker.createMessageWithLevel(this.stringRetriever.getString(key), LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    public final void checkNfc() {
        boolean nfcAuthEnabled = this.lockdownStorage.isNfcAuthEnabled();
        LOG.debug("nfcAuthEnabled: {}", Boolean.valueOf(nfcAuthEnabled));
        if (nfcAuthEnabled) {
            boolean nfcSupported = this.nfcDetectorManager.isSupported();
            LOG.debug("nfcSupported: {}", Boolean.valueOf(nfcSupported));
            if (nfcSupported) {
                boolean isEnabled = this.nfcDetectorManager.isEnabled();
                LOG.debug("nfcEnabled: {}", Boolean.valueOf(isEnabled));
                // Supported but disabled sends NFC_NOT_ENABLED.
                if (!isEnabled) {
                    sendNfcError(StringKey.NFC_NOT_ENABLED);
                    return;
                }
                // Supported and enabled means there is nothing to report.
                return;
            }
            // Reached only when NFC authentication is on and NFC is unsupported; the enabled state
            // is never queried in that case.
            sendNfcError(StringKey.NFC_NOT_SUPPORTED);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
