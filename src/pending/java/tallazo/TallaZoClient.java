package tallazo;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.net.MalformedURLException;
import java.net.URL;

import qh.e0_2;

import ui.p_2;

import wh.f_2;

import xh.b_2;

import yh.h_2;

public final class TallaZoClient implements TallaZoApi {
    private final SettingsStorage storage;
    public static final Companion COMPANION = new Companion();
    private static final SettingsKey CLIENT_ID_KEY;
    private static final SettingsKey AUTH_TOKEN_URL_KEY;

    @Override
    public URL getAuthUrl() throws MalformedURLException {
        // When nothing is stored, the empty default makes the URL constructor throw
        // MalformedURLException instead of returning a value.
        return new URL(storage.get(AUTH_TOKEN_URL_KEY).asString().or(""));
    }

    @Override
    public String getClientId() {
        // Returns an empty string, never null, when no client id has been saved.
        return storage.get(CLIENT_ID_KEY).asString().or("");
    }

    @Inject
    public TallaZoClient(SettingsStorage storage) {
        super();
        this.storage = storage;
    }

    static {
        // Both values live in the "TallaZo" settings section. Companion exposes the same
        // keys for other callers.
        CLIENT_ID_KEY = SettingsKey.forSectionAndKey("TallaZo", "AuthClientId");
        AUTH_TOKEN_URL_KEY = SettingsKey.forSectionAndKey("TallaZo", "AuthTokenUrl");
    }

    @Override
    public Object saveClientId(String clientId, f_2<? super e0_2> continuation) {
        p_2 cont = new p_2(b_2.d(continuation), 1);
        cont.F();
        // The value is written only when the continuation has not been cancelled.
        if (!cont.isCancelled()) {
            storage.put(CLIENT_ID_KEY, StorageValue.of(clientId));
            cont.resumeWith(e0_2.a);
        }

        Object result = cont.y();
        if (result == b_2.g()) {
            h_2.c(continuation);
        }

        // Returns the result of y() when it equals b_2.g(), and e0_2.a otherwise.
        return result == b_2.g() ? result : e0_2.a;
    }

    @Override
    public Object saveAuthTokenUrl(URL authTokenUrl, f_2<? super e0_2> continuation) {
        p_2 cont = new p_2(b_2.d(continuation), 1);
        cont.F();
        // Same flow as saveClientId, storing the URL as its string form.
        if (!cont.isCancelled()) {
            storage.put(AUTH_TOKEN_URL_KEY, StorageValue.of(authTokenUrl.toString()));
            cont.resumeWith(e0_2.a);
        }

        Object result = cont.y();
        if (result == b_2.g()) {
            h_2.c(continuation);
        }

        return result == b_2.g() ? result : e0_2.a;
    }

    public static final class Companion {
        private Companion() {
        }

        public final SettingsKey getClientIdKey() {
            return CLIENT_ID_KEY;
        }

        public final SettingsKey getAuthTokenUrlKey() {
            return AUTH_TOKEN_URL_KEY;
        }
    }
}
