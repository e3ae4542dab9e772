/*
 * Reads text from NFC tags through the platform reader mode and hands it to a listener.
 * startReading records the listener and then enables reader mode for NFC-A and NFC-B. It does so
 * only when the base class reports NFC as available and enabled and an adapter exists. Each
 * discovered NDEF tag is connected to and its message read. The first record is decoded as NDEF
 * text and passed to the listener. Errors are logged, and the connection is closed in every case.
 */
package lockdown.auth;

import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.google.inject.Inject;

import java.nio.charset.Charset;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import nfc.NfcReadListener;
import nfc.NfcReaderBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles NFC tag reading and parsing using a listener interface.
 */
public final class NfcTagReader extends NfcReaderBase implements NfcAdapter.ReaderCallback {
    /**
     * Replaced on each startReading call; while null, tag text is read but dropped.
     */
    private NfcReadListener listener;
    private static final Logger logger = LoggerFactory.getLogger(NfcTagReader.class);
    @NotNull
    public static final Companion Companion = new Companion(null);
    @NotNull
    private static final String EMPTY_STRING = "";

    @Inject
    public NfcTagReader(@org.jetbrains.annotations.NotNull Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    // Decodes an NDEF text record: status byte, language code, then the text.
    private String parseNdefText(NdefRecord record) {
        try {
            byte[] payload = record.getPayload();
            Intrinsics.checkNotNull(payload);
            if (payload.length == 0) return EMPTY_STRING;

            // Bit 7 of the status byte selects UTF-16 when set and UTF-8 when clear.
            Charset textEncoding = (payload[0] & 128) == 0 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
            // The low six bits give the language code length. For example, a payload of status
            // 0x02, then "en", then "hello" (8 bytes) decodes as UTF-8 starting at index 3, with
            // length 8 - 2 - 1 = 5.
            int languageCodeLength = payload[0] & 0x3F;
            int textLength = payload.length - languageCodeLength - 1;
            Intrinsics.checkNotNull(textEncoding);
            // If the stated lengths run past the payload, the String constructor throws, and the
            // catch turns that into an empty string.
            return new String(payload, languageCodeLength + 1, textLength, textEncoding);
        } catch (Exception e) {
            logger.error("Exception while parsing NdefRecord", e);
            return EMPTY_STRING;
        }
    }

    /**
     * Starts NFC reading with a listener.
     * @param listener Listener to receive the tag text.
     * @param activity Current activity.
     */
    public final void startReading(@org.jetbrains.annotations.NotNull NfcReadListener listener, @org.jetbrains.annotations.NotNull Activity activity) {
        NfcAdapter adapter;
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.listener = listener;
        // The listener is kept even when NFC is off, so a later enable path can deliver to it.
        if (!isAvailable() || !isEnabled()) return;

        NfcManager nfcManager = getNfcManager();
        if (nfcManager == null || (adapter = nfcManager.getDefaultAdapter()) == null) return;

        int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B;
        // A null extras bundle leaves reader-mode options at platform defaults; this object
        // receives onTagDiscovered.
        adapter.enableReaderMode(activity, this, flags, null);
    }

    @Override
    public void onTagDiscovered(@Nullable Tag tag) {
        if (tag == null) return;

        Ndef ndef = Ndef.get(tag);
        // Tags without NDEF support are logged at debug level and produce no listener call.
        if (ndef == null) {
            logger.debug("NFC Data Exchange Format not supported on this NFC tag.");
            return;
        }

        try {
            ndef.connect();
            // Any exception from here to the listener call, including a missing message, is logged
            // and the listener is not called.
            NdefMessage message = ndef.getNdefMessage();
            NdefRecord[] records = message.getRecords();
            NdefRecord record = records != null ? ArraysKt.firstOrNull(records) : null;
            // A message with no records still reaches the listener, as an empty string.
            String plaintext = record != null ? parseNdefText(record) : EMPTY_STRING;
            if (null != listener) listener.onTagRead(plaintext);
        } catch (Exception e) {
            logger.error("Exception while reading NFC tag", e);
        } finally {
            try {
                // Close failures are logged separately so they do not hide a read error.
                ndef.close();
            } catch (Exception e) {
                logger.error("Exception while closing NFC connection", e);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
