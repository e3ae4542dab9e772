/*
 * Creates ParcelableStorage, either empty or rebuilt from saved Parcelable state.
 */
package app.backup;

import android.os.Parcelable;

public interface StorageFactory {
    ParcelableStorage create(Parcelable state);

    ParcelableStorage get();
}
