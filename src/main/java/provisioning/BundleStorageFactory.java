/*
 * Creates PersistableBundle-backed storage, either wrapping a given parcelable or starting from an
 * empty bundle.
 */
package provisioning;

import android.os.Parcelable;
import android.os.PersistableBundle;

import app.backup.ParcelableStorage;
import app.backup.StorageFactory;

public class BundleStorageFactory implements StorageFactory {
    @Override
    public ParcelableStorage create(final Parcelable parcelable) {
        // The cast throws ClassCastException when the parcelable is not a PersistableBundle.
        return new PersistableBundleStorage((PersistableBundle) parcelable);
    }

    @Override
    public ParcelableStorage get() {
        return new PersistableBundleStorage();
    }
}
