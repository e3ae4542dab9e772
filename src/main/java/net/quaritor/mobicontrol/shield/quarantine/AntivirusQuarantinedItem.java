package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import java.io.File;

/**
 * A quarantine row of the antivirus: where the item was, where its sealed copy is, the hash that
 * seals it and the table that holds it.
 */
public interface AntivirusQuarantinedItem {
    String getHash();

    String getOriginalLocation();

    String getQuarantinedLocation();

    String getTableName();

    QuarantinedItem get();

    /** Puts the restored copy back; true when the item is back in place. */
    boolean restore(File restoredFile, RestoreListener restoreListener, Context context);
}
