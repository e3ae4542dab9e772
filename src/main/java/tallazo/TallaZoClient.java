/*
 * Stores and reads the client id and auth token URL in a settings section. The getters return the
 * stored values and fall back to an empty string. The two save methods are suspend functions in
 * Java form. Each writes its value synchronously unless the continuation is already cancelled,
 * then resumes with Unit. The returned result is either Unit or the suspended marker.
 */
package tallazo;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

public final class TallaZoClient implements TallaZoApi {
    private final SettingsStorage storage;
    public static final Companion COMPANION = new Companion();
    private static final SettingsKey CLIENT_ID_KEY;
    private static final SettingsKey AUTH_TOKEN_URL_KEY;

    @Override
    public URL getAuthUrl() throws MalformedURLException {
        // When no URL is stored, new URL("") is called, which throws MalformedURLException because
        // the string has no protocol.
        return new URL(storage.get(AUTH_TOKEN_URL_KEY).asString().or(""));
    }

    @Override
    public String getClientId() {
        // Returns an empty string, not null, when no client id is stored.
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
    public Object saveClientId(String clientId, Continuation<? super Unit> continuation) {
        // The caller's continuation is intercepted and wrapped so that cancellation state can be
        // checked before writing.
        CancellableContinuationImpl cont = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cont.initCancellability();
        // On a cancelled continuation the value is not written and nothing resumes it here.
        if (!cont.isCancelled()) {
            storage.put(CLIENT_ID_KEY, StorageValue.of(clientId));
            cont.resumeWith(Unit.INSTANCE);
        }

        // Resuming before getResult lets the call complete without suspending in the normal case.
        Object result = cont.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            // The debug probe is told only when the call actually suspends.
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }

        // Returns the result of getResult() when it equals IntrinsicsKt.getCOROUTINE_SUSPENDED(), and Unit.INSTANCE otherwise.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public Object saveAuthTokenUrl(URL authTokenUrl, Continuation<? super Unit> continuation) {
        CancellableContinuationImpl cont = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cont.initCancellability();
        if (!cont.isCancelled()) {
            // The URL is saved in its string form, which getAuthUrl later parses back.
            storage.put(AUTH_TOKEN_URL_KEY, StorageValue.of(authTokenUrl.toString()));
            cont.resumeWith(Unit.INSTANCE);
        }

        Object result = cont.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }

        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    /**
     * Gives other callers the same settings keys this client reads and writes.
     */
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
