package nfc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

/**
 * The device's NFC as a tag reader sees it: whether the device has NFC, whether it has an adapter
 * and whether that adapter is switched on.
 */
public abstract class NfcReaderBase {
    private final Context context;

    protected NfcReaderBase(Context context) {
        this.context = context;
    }

    protected NfcManager getNfcManager() {
        return (NfcManager) context.getSystemService(Context.NFC_SERVICE);
    }

    private NfcAdapter getAdapter() {
        NfcManager manager = getNfcManager();
        return manager == null ? null : manager.getDefaultAdapter();
    }

    /** The device has NFC hardware. */
    public boolean isSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    /** The device has an NFC adapter. */
    public boolean isAvailable() {
        return getAdapter() != null;
    }

    /** The NFC adapter is switched on. */
    public boolean isEnabled() {
        NfcAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
