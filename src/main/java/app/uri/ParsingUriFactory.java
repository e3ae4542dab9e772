/*
 * Wraps the result of Uri.parse in a UriValue, and Uri.parse does not validate the string.
 */
package app.uri;

import android.net.Uri;

public final class ParsingUriFactory implements UriFactory {
    public ParsingUriFactory() {
        super();
    }

    @Override
    public AccountListener get(final String uriString) {
        return new UriValue(Uri.parse(uriString));
    }

}
