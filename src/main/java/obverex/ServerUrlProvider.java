/*
 * Turns the metadata URL string stored in SsoStorage into a java.net.URL, reading the stored value
 * on every call.
 */
package obverex;

import com.google.inject.Inject;

import idpsso.SsoStorage;

import java.net.MalformedURLException;
import java.net.URL;

public final class ServerUrlProvider {
    private final SsoStorage storage;

    @Inject
    public ServerUrlProvider(SsoStorage idpSsoStorage) {
        this.storage = idpSsoStorage;
    }

    public final URL getUrl() throws MalformedURLException {
        // A stored string that is not a valid URL makes the URL constructor throw
        // MalformedURLException, which is passed on to the caller.
        return new URL(this.storage.getMetadataUrl());
    }
}
