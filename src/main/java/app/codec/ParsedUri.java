/*
 * Adapts an android.net.Uri to the UriParts interface, passing host, scheme, scheme-specific part
 * and toString through to the wrapped Uri.
 */
package app.codec;

import android.net.Uri;

public class ParsedUri implements UriParts {
    private final Uri uri;

    public ParsedUri(Uri uri) {
        this.uri = uri;
    }

    @Override // app.codec.UriParts
    public String getHost() {
        return this.uri.getHost();
    }

    @Override // app.codec.UriParts
    public String getSchemeSpecificPart() {
        return this.uri.getSchemeSpecificPart();
    }

    public Uri getUri() {
        return this.uri;
    }

    @Override // app.codec.UriParts
    public String getScheme() {
        return this.uri.getScheme();
    }

    public String toString() {
        return this.uri.toString();
    }

    ParsedUri(String rawUri) {
        // Package-private string constructor used by ParsedUriFactory; null becomes Uri.EMPTY, so
        // an instance built this way always has a Uri to forward to.
        this.uri = rawUri == null ? Uri.EMPTY : Uri.parse(rawUri);
    }
}
