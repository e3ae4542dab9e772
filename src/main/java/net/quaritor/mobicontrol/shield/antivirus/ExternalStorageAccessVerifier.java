package net.quaritor.mobicontrol.shield.antivirus;

import android.os.Environment;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import strings.StringKey;
import strings.StringRetriever;

/**
 * Tells the server when the antivirus can't reach the external storage: reading it (a scan) or
 * writing it too (the quarantine).
 */
public class ExternalStorageAccessVerifier {
    private final MessageBus messageBus;
    private final StringRetriever stringRetriever;

    @Inject
    public ExternalStorageAccessVerifier(MessageBus messageBus, StringRetriever stringRetriever) {
        this.messageBus = messageBus;
        this.stringRetriever = stringRetriever;
    }

    /** Reports the message of the key, with the arguments, when the storage is out of reach. */
    public void checkAndReport(boolean writeRequired, StringKey errorKey, Object... args) {
        final String state = Environment.getExternalStorageState();
        final boolean accessible = Environment.MEDIA_MOUNTED.equals(state)
                || !writeRequired && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        if (!accessible) {
            messageBus.sendMessage(DsMessage.create(stringRetriever.getString(errorKey, args),
                    LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        }
    }
}
