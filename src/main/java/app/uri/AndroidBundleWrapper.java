package app.uri;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Objects;

/**
 * The {@link TypedStore} over an Android {@link Bundle}: each value under its key, typed getters
 * answer null for an absent key, nested stores are bundles of their own.
 */
public class AndroidBundleWrapper implements TypedStore {

    private final Bundle bundle;

    @Inject
    public AndroidBundleWrapper() {
        this(new Bundle());
    }

    public AndroidBundleWrapper(final Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Bundle toBundle() {
        return bundle;
    }

    public Bundle toAndroidBundle() {
        return bundle;
    }

    private <T> T get(final String key, final Class<T> type) {
        final Object value = bundle.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    @Override
    public Byte getByte(final String key) {
        return get(key, Byte.class);
    }

    @Override
    public Character getCharacter(final String key) {
        return get(key, Character.class);
    }

    @Override
    public Double getDouble(final String key) {
        return get(key, Double.class);
    }

    @Override
    public Float getFloat(final String key) {
        return get(key, Float.class);
    }

    @Override
    public Integer getInt(final String key) {
        return get(key, Integer.class);
    }

    @Override
    public Long getLong(final String key) {
        return get(key, Long.class);
    }

    @Override
    public Short getShort(final String key) {
        return get(key, Short.class);
    }

    @Override
    public Boolean getBoolean(final String key) {
        return get(key, Boolean.class);
    }

    @Override
    public String getString(final String key) {
        return get(key, String.class);
    }

    @Override
    public String[] getStringArray(final String key) {
        return bundle.getStringArray(key);
    }

    @Override
    public Integer[] getIntegerArray(final String key) {
        final int[] values = bundle.getIntArray(key);
        if (values == null) {
            return null;
        }
        final Integer[] boxed = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    @Override
    public AccountListener getUri(final String key) {
        final Uri uri = get(key, Uri.class);
        return uri == null ? null : new UriValue(uri);
    }

    @Override
    public void putBoolean(final String key, final boolean value) {
        bundle.putBoolean(key, value);
    }

    @Override
    public void putByte(final String key, final byte value) {
        bundle.putByte(key, value);
    }

    @Override
    public void putCharacter(final String key, final char value) {
        bundle.putChar(key, value);
    }

    @Override
    public void putDouble(final String key, final double value) {
        bundle.putDouble(key, value);
    }

    @Override
    public void putFloat(final String key, final float value) {
        bundle.putFloat(key, value);
    }

    @Override
    public void putInt(final String key, final int value) {
        bundle.putInt(key, value);
    }

    @Override
    public void putLong(final String key, final long value) {
        bundle.putLong(key, value);
    }

    @Override
    public void putShort(final String key, final short value) {
        bundle.putShort(key, value);
    }

    @Override
    public void putString(final String key, final String value) {
        bundle.putString(key, value);
    }

    @Override
    public void putStringArray(final String key, final String[] values) {
        bundle.putStringArray(key, values);
    }

    @Override
    public void putIntegerArray(final String key, final Integer[] values) {
        final int[] unboxed = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            unboxed[i] = values[i];
        }
        bundle.putIntArray(key, unboxed);
    }

    @Override
    public void putUri(final String key, final AccountListener uriValue) {
        bundle.putParcelable(key, ((UriValue) uriValue).getUri());
    }

    @Override
    public void putStore(final String key, final TypedStore typedStore) {
        bundle.putBundle(key, ((AndroidBundleWrapper) typedStore).bundle);
    }

    @Override
    public void putStoreArray(final String key, final TypedStore[] typedStores) {
        final Parcelable[] bundles = new Parcelable[typedStores.length];
        for (int i = 0; i < typedStores.length; i++) {
            bundles[i] = ((AndroidBundleWrapper) typedStores[i]).bundle;
        }
        bundle.putParcelableArray(key, bundles);
    }

    @Override
    public TypedStore copy() {
        return new AndroidBundleWrapper(new Bundle(bundle));
    }

    /**
     * True when the other store holds the same keys with equal values (nested stores compared the
     * same way, arrays by their elements). A bundle's own equals compares identity only.
     */
    @Override
    public boolean equalsPartially(final Object other) {
        return other instanceof AndroidBundleWrapper && sameContents(bundle, ((AndroidBundleWrapper) other).bundle);
    }

    private static boolean sameContents(final Bundle first, final Bundle second) {
        if (!first.keySet().equals(second.keySet())) {
            return false;
        }
        for (final String key : first.keySet()) {
            if (!sameValue(first.get(key), second.get(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(final Object first, final Object second) {
        if (first instanceof Bundle && second instanceof Bundle) {
            return sameContents((Bundle) first, (Bundle) second);
        }
        if (first instanceof Object[] && second instanceof Object[]) {
            final Object[] firstItems = (Object[]) first;
            final Object[] secondItems = (Object[]) second;
            if (firstItems.length != secondItems.length) {
                return false;
            }
            for (int i = 0; i < firstItems.length; i++) {
                if (!sameValue(firstItems[i], secondItems[i])) {
                    return false;
                }
            }
            return true;
        }
        if (first instanceof int[] && second instanceof int[]) {
            return Arrays.equals((int[]) first, (int[]) second);
        }
        return Objects.equals(first, second);
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
