/*
 * Android ViewModel that keeps a plain in-progress flag for the screen and passes URL resolution
 * for SSO endpoints to the injected processor. The resolved URL comes back through the
 * continuation.
 */
package enrollment.ui;

import java.net.URL;

import androidx.lifecycle.ViewModel;

import app.auth.config.SsoEndpoints;

import app.enrollment.auth.TallaZoAuthProcessor;

import kotlin.coroutines.Continuation;

public final class AuthViewModel extends ViewModel {

    private final TallaZoAuthProcessor authenticationProcessor;

    public AuthViewModel(final TallaZoAuthProcessor authenticationProcessor){
        this.authenticationProcessor = authenticationProcessor;
    }

    /**
     * A plain field with no synchronization or observers; callers set it and read it themselves.
     */
    private boolean inProgress;

    public boolean getInProgress() {
        return inProgress;
    }

    public void setInProgress(final boolean inProgress) {
        this.inProgress = inProgress;
    }

    public Object resolveUrl(final SsoEndpoints endpoints, final Continuation<? super URL> continuation) {
        return authenticationProcessor.processAuthUrlAndSaveAuthDataAsync(endpoints, continuation);
    }
}
