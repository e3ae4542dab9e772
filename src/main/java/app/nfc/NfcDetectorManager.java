package app.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.google.inject.Inject;

/**
 * Whether the device has NFC and whether it is switched on.
 */
public class NfcDetectorManager {
    private final Context context;

    @Inject
    public NfcDetectorManager(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public boolean isEnabled() {
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
