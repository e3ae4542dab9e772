// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.nfc;

/** NFC starts off, and the user may switch it. */
public class NfcPolicy {

    private volatile boolean nfcStarted;
    private volatile boolean nfcStateChangeAllowed = true;

    public boolean startNFC(boolean start) {
        nfcStarted = start;
        return true;
    }

    public boolean isNFCStarted() {
        return nfcStarted;
    }

    public boolean allowNFCStateChange(boolean allow) {
        nfcStateChangeAllowed = allow;
        return true;
    }

    public boolean isNFCStateChangeAllowed() {
        return nfcStateChangeAllowed;
    }
}
