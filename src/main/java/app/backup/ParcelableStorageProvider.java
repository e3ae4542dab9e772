/*
 * Picks the StorageFactory registered for a Parcelable type and uses it to create empty storage,
 * or storage restored from saved state.
 */
package app.backup;

import android.os.Parcelable;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;

public class ParcelableStorageProvider {
    private final Map<Class<? extends Parcelable>, StorageFactory> factories;

    @Inject
    public ParcelableStorageProvider(Map<Class<? extends Parcelable>, StorageFactory> factories) {
        this.factories = Collections.unmodifiableMap(factories);
    }

    public ParcelableStorage createEmptyStorage(Class<? extends Parcelable> type) {
        // A type with no registered factory makes get return null, and this line then throws
        // NullPointerException.
        return this.factories.get(type).get();
    }

    public BackupStorage createStorageFrom(Class<? extends Parcelable> type, Parcelable state) {
        return this.factories.get(type).create(state);
    }
}
