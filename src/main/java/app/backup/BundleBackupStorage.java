/*
 * BackupStorage kept in one Android Bundle. That Bundle can be handed out as a Parcelable or
 * copied into an Intent's extras, and BundleStorageFactory builds it empty or from a saved Bundle.
 */
package app.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class BundleBackupStorage implements ParcelableStorage {
    private final Bundle bundle;

    public BundleBackupStorage() {
        this.bundle = new Bundle();
    }

    @Override // app.backup.ParcelableStorage
    public Parcelable toParcelable() {
        return new Bundle(this.bundle);
    }

    @Override // app.backup.ParcelableStorage
    public void writeTo(Intent intent) {
        // Adds every entry as an extra, overwriting intent extras that have the same keys.
        intent.putExtras(this.bundle);
    }

    @Override // app.backup.BackupStorage
    public byte[] getByteArray(String key) {
        return this.bundle.getByteArray(key);
    }

    @Override // app.backup.BackupStorage
    public String getString(String key) {
        return this.bundle.getString(key);
    }

    @Override // app.backup.BackupStorage
    public int getInt(String key) {
        // A missing key reads as 0.
        return this.bundle.getInt(key);
    }

    @Override // app.backup.BackupStorage
    public void put(String key, String value) {
        this.bundle.putString(key, value);
    }

    @Override // app.backup.BackupStorage
    public void putByteArray(String key, byte[] value) {
        this.bundle.putByteArray(key, value);
    }

    @Override // app.backup.BackupStorage
    public boolean contains(String key) {
        return this.bundle.containsKey(key);
    }

    @Override
    public String toString() {
        return "BundleBackupStorage{bundle=" + this.bundle + '}';
    }

    @Override // app.backup.BackupStorage
    public void putInt2(String key, int value) {
        this.bundle.putInt(key, value);
    }

    /**
     * Copies the given bundle's entries into a fresh Bundle instead of keeping the caller's
     * object.
     */
    BundleBackupStorage(Bundle bundle) {
        this.bundle = new Bundle();
        this.bundle.putAll(bundle);
    }
}
