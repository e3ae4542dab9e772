/*
 * Adapts a PersistableBundle to the ParcelableStorage interface. Ints and strings map directly to
 * bundle entries, byte arrays are kept as encoded strings, and writing to an Intent is not
 * supported.
 */
package provisioning;

import android.content.Intent;
import android.os.Parcelable;
import android.os.PersistableBundle;

import app.backup.ParcelableStorage;
import app.util2.StringUtils;

/**
 * Stores a PersistableBundle
 */
public class PersistableBundleStorage implements ParcelableStorage {

    private final PersistableBundle bundle;

    public PersistableBundleStorage() {
        this.bundle = new PersistableBundle();
    }

    public PersistableBundleStorage(PersistableBundle bundle) {
        // Keeps the passed bundle itself, so writes through this storage change the caller's
        // bundle.
        this.bundle = bundle;
    }

    @Override
    public boolean contains(final String key) {
        return bundle.containsKey(key);
    }

    @Override
    public Parcelable toParcelable() {
        // Returns a copy, so later writes here do not show up in the returned parcelable.
        return new PersistableBundle(bundle);
    }

    @Override
    public void writeTo(final Intent intent) {
        throw new IllegalStateException(getClass().getName() + " does not support storing to Intent");
    }

    @Override
    public void putInt2(final String key, final int value) {
        bundle.putInt(key, value);
    }

    @Override
    public byte[] getByteArray(final String key) {
        // Reads back the string form written by putByteArray and gives null when decodeBytes
        // yields no value.
        return StringUtils.decodeBytes(bundle.getString(key)).orNull();
    }

    @Override
    public void putByteArray(final String key, final byte[] data) {
        bundle.putString(key, StringUtils.encodeBytes(data));
    }

    @Override
    public int getInt(final String key) {
        // A missing key reads as 0, the PersistableBundle default.
        return bundle.getInt(key);
    }

    @Override
    public String getString(final String key) {
        return bundle.getString(key);
    }

    @Override
    public void put(final String key, final String value) {
        bundle.putString(key, value);
    }

    @Override
    public String toString() {
        return "BundleBackupStorage{bundle=" + bundle + "}";
    }
}
