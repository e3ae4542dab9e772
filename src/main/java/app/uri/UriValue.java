/*
 * Immutable wrapper around an Android Uri, compared and hashed by that Uri, which getUri and
 * getUriValue both return.
 */
package app.uri;

import android.net.Uri;

import java.util.Objects;

public final class UriValue implements AccountListener {
    private final Uri uri;

    public UriValue(final Uri uri) {
        super();
        this.uri = uri;
    }

    public Uri getUri() {
        return this.uri;
    }

    public UriValue withUri(final Uri uri) {
        return new UriValue(uri);
    }

    /**
     * Bit 0 of i picks the source: set keeps uriValue's own URI, clear takes uri. For example, i =
     * 1 keeps the original and i = 2 uses the new one, and a new instance is returned either way.
     */
    public static UriValue withUriOrDefault(final UriValue uriValue, final Uri uri, int i, Object ignored) {
        return uriValue.withUri((i & 1) != 0 ? uriValue.uri : uri);
    }

    public Uri getUriValue() {
        return this.uri;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof UriValue)) return false;
        final UriValue uriValue = (UriValue) other;
        // Objects.equals treats two null URIs as equal.
        if (!Objects.equals(this.uri, uriValue.uri)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.uri.hashCode();
    }

    @Override
    public String toString() {
         return this.uri.toString();
    }

}
