/*
 * Drives a WebView-based identity-provider login. createController builds an IdpLoginWebController
 * that reads the provider URI and redirect URI from the intent and installs an IdpWebViewClient.
 * Every navigation is offered back to the controller. When the target URI uses the redirect URI's
 * scheme, the controller reads its code query parameter, submits it to the shared
 * AuthenticationHandler, clears cookies and finishes the activity. The page loads only after
 * startAuthFlow, or after a pull-to-refresh. A back press instead submits an empty code through
 * clearAuthCode.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.inject.Inject;

import app.shareddevice.CookieCleaner;

import kotlin.jvm.internal.DefaultConstructorMarker;

import lockdown.auth.AuthenticationHandler;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.jvm.internal.Intrinsics;

public final class IdpLoginUiUtils {
    private final AuthenticationHandler authenticationHandler;

    private static final Logger logger = LoggerFactory.getLogger(IdpLoginUiUtils.class);

    private final CookieCleaner cookieClearer;

    @Inject
    public IdpLoginUiUtils(
            AuthenticationHandler lockdownAuthenticationHandler,
            CookieCleaner cookieCleaner
    ) {

        this.authenticationHandler = lockdownAuthenticationHandler;
        this.cookieClearer = cookieCleaner;

    }


    public final IdpLoginWebController createController(
            Activity activity,
            SwipeRefreshLayout swipeRefreshLayout,
            WebView webView,
            Intent intent) {

        return new IdpLoginWebController(activity, swipeRefreshLayout, webView, intent);
    }

    public static final class IdpLoginUiUtilsCompanion {
        public IdpLoginUiUtilsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private IdpLoginUiUtilsCompanion() {
        }

        /**
         * Does nothing if the activity is null or already finishing. Any exception from posting
         * the action goes to Preconditions.fail instead of propagating to the caller.
         */
        public final void runOnUiThreadSafely(Activity activity, Runnable action) {
            try {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(action);
            } catch (Exception e) {
                Preconditions.fail(e);
            }
        }
    }

    public static final IdpLoginUiUtilsCompanion companion = new IdpLoginUiUtilsCompanion(null);

    /**
     * An inner class, so it uses the outer instance's authenticationHandler and cookieClearer.
     * Controllers built by the same IdpLoginUiUtils share both objects.
     */
    public final class IdpLoginWebController implements IdpWebViewClient.RedirectListener {
        private final Activity activity;
        private final SwipeRefreshLayout refreshLayout;
        private final WebView webView;
        private final IdpWebViewClient webViewClient;
        private final String idpUri;
        private final String redirectUri;
        private final ViewTreeObserver.OnScrollChangedListener scrollListener;

        public IdpLoginWebController(
                Activity activity,
                SwipeRefreshLayout swipeRefreshLayout,
                WebView webView,
                Intent intent
        ) {

            super();

            this.activity = activity;
            this.refreshLayout = swipeRefreshLayout;
            this.webView = webView;
            this.webViewClient = new IdpWebViewClient(this);
            String idpUriExtra = intent.getStringExtra("Idp_uri");
            // A missing extra becomes an empty string, so later parsing and loading never receive
            // null.
            this.idpUri = idpUriExtra == null ? "" : idpUriExtra;
            String redirectUriExtra = intent.getStringExtra("redirect_uri");
            this.redirectUri = redirectUriExtra == null ? "" : redirectUriExtra;

            webView.setWebViewClient(this.webViewClient);
            // Shows a blank page until startAuthFlow loads the provider page.
            webView.loadUrl("about:blank");

            // The scroll listener is created once and kept in a field, so stopAuthFlow can remove
            // the same object that startAuthFlow added.
            this.scrollListener = () -> updateRefreshEnabled(this);

            swipeRefreshLayout.setOnRefreshListener(() -> {
                onRefreshRequested(this);
            });
        }

        private final void finishOnUiThread() {
            companion.runOnUiThreadSafely(this.activity, () -> finishActivity(this));
        }

        private final String getRedirectScheme() {
            return Uri.parse(this.redirectUri).getScheme();
        }

        private final void loadIdpPage() {
            // Clearing cookies for the provider URI before each load means that reloads and
            // refreshes start with no cookies from an earlier sign-in.
            cookieClearer.clearCookies(this.idpUri);
            this.webView.loadUrl(this.idpUri);
            // Stops the refresh spinner, which covers the case where a pull-to-refresh started
            // this load.
            this.refreshLayout.setRefreshing(false);
        }

        @Override
        public boolean handleRedirect(Uri uri) {
            // Only the scheme is compared. For example, if the redirect URI uses a custom scheme
            // X, a navigation to an X-scheme URI with code=abc submits "abc" and returns true. A
            // navigation to an https page returns false, and the WebView keeps loading it.
            if (!Intrinsics.areEqual(getRedirectScheme(), String.valueOf(uri != null ? uri.getScheme() : null))) {
                return false;
            }

            if (uri != null) authenticationHandler.submitAuthCode(String.valueOf(uri.getQueryParameter("code")));
            IdpLoginUiUtils.getLogger().debug("Get the Idp auth code");
            // After the redirect is handled, cookies for the redirect URI are cleared as well, and
            // the screen closes on the UI thread.
            cookieClearer.clearCookies(String.valueOf(uri));
            finishOnUiThread();
            return true;

        }

        public final void startAuthFlow() {
            // Must be paired with stopAuthFlow. Each call to startAuthFlow adds the listener again
            // and reloads the page.
            this.refreshLayout.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
            loadIdpPage();
        }

        public final void stopAuthFlow() {
            this.refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        }

        public final void clearAuthCode() {
            // An empty string is the code the activity sends on back press, before it finishes.
            authenticationHandler.submitAuthCode("");
        }
    }

    // Pull-to-refresh is only allowed while the page is scrolled to the top
    private static final void updateRefreshEnabled(final IdpLoginWebController idpLoginWebController) {
        idpLoginWebController.refreshLayout.setEnabled(idpLoginWebController.webView.getScrollY() == 0);
    }

    private static final void onRefreshRequested(final IdpLoginWebController idpLoginWebController) {
        // A pull-to-refresh reloads the provider page, which also clears its cookies first.
        idpLoginWebController.loadIdpPage();
    }

    private static final void finishActivity(final IdpLoginWebController controller) {
        // Called on the UI thread through runOnUiThreadSafely, which skips this call once the
        // activity is finishing.
        controller.activity.finish();
    }

    public static final Logger getLogger() {
        return logger;
    }

}
