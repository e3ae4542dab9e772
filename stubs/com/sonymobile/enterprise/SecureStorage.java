// Stand-in for Sony's secure storage API, which only Sony devices carry: the encryption setting is kept in memory.
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

public class SecureStorage {
    private static final int NOT_ENCRYPTED = 0;
    private static final int ENCRYPTED = 2;
    private int sdcardEncryptionStatus = NOT_ENCRYPTED;

    public SecureStorage(Context context) {
    }

    public synchronized void setSdcardEncryption(ComponentName admin, boolean encrypt) {
        sdcardEncryptionStatus = encrypt ? ENCRYPTED : NOT_ENCRYPTED;
    }

    public synchronized int getSdcardEncryptionStatus() {
        return sdcardEncryptionStatus;
    }

    // There is no external card behind this stand-in to wipe.
    public void wipeExternalSdCard(ComponentName admin) {
    }
}
