/*
 * StorageFactory that produces Bundle-backed storage, either empty or seeded from saved state.
 */
package app.backup;

import android.os.Bundle;
import android.os.Parcelable;

public class BundleStorageFactory implements StorageFactory {
    @Override // app.backup.StorageFactory
    public ParcelableStorage get() {
        return new BundleBackupStorage();
    }

    @Override // app.backup.StorageFactory
    public ParcelableStorage create(Parcelable state) {
        // The state must be a Bundle, and any other Parcelable makes the cast throw
        // ClassCastException.
        return new BundleBackupStorage((Bundle) state);
    }
}
