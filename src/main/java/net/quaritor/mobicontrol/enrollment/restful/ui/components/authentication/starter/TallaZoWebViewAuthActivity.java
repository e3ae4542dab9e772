/*
 * Shows an authentication page in a WebView, fills its username and password fields from stored
 * EnrollmentCredentials, and hands control back once the page navigates to a custom scheme.
 * onCreate takes the page URL from the AUTHENTICATION_URL extra, records its parsed form in
 * authenticationUri and loads it. AuthWebViewClient compares each finished page against that
 * origin before injecting credentials, and turns a navigation to the custom scheme into a VIEW
 * intent and then finishes the activity.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui.components.authentication.starter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.inject.Injector;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import enrollment.EnrollmentCredentials;
import app.webview.WebViewConfig;
import app.provisioning.navigation.ContextInjectors;
import app.provisioning.navigation.LayoutIds;
import app.provisioning.navigation.ViewIds;

public class TallaZoWebViewAuthActivity extends AppCompatActivity {
    public static final String AUTHENTICATION_URL = "AUTHENTICATION_URL";
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER;
    private static final String SCHEME = "soti";
    /**
     * Set in onCreate from the application injector; only onPageFinished reads it.
     */
    private EnrollmentCredentials tallaZoSecurePreferences;
    /**
     * Stays null when no URL extra arrived, and then isAuthenticationOrigin rejects every page.
     */
    private Uri authenticationUri;

    static {
        LOGGER = LoggerFactory.getLogger(TallaZoWebViewAuthActivity.class);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private final void setDynamicWebView(String validationUrl) {
        WebView webView = (WebView) this.findViewById(ViewIds.webView);
        this.authenticationUri = Uri.parse(validationUrl);
        webView.loadUrl(validationUrl);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(WebViewConfig.Companion.getInstance().isJavaScriptEnabled());
        webView.setWebViewClient(new AuthWebViewClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.webViewAuthActivity);
        Injector injector = ContextInjectors.getInjector(this.getApplication());
        this.tallaZoSecurePreferences = injector.getInstance(EnrollmentCredentials.class);
        // The literal here is the same text as AUTHENTICATION_URL.
        String validationUrl = this.getIntent().getStringExtra("AUTHENTICATION_URL");
        if (validationUrl != null) {
            this.setDynamicWebView(validationUrl);
        } else {
            // With no URL the layout appears but nothing loads, and the activity stays open.
            LOGGER.error("Validation url is null");
        }
    }

    /**
     * Scheme and host compare case-insensitively and the port exactly; Uri.getPort gives -1 when
     * no port is written, so a page naming the default port explicitly does not match an origin
     * that left it out, and neither does the same host under another scheme.
     */
    private boolean isAuthenticationOrigin(String url) {
        if (this.authenticationUri == null || url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && host != null
                && scheme.equalsIgnoreCase(this.authenticationUri.getScheme())
                && host.equalsIgnoreCase(this.authenticationUri.getHost())
                && uri.getPort() == this.authenticationUri.getPort();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    private final class AuthWebViewClient extends WebViewClient {
        public AuthWebViewClient() {
        }

        // Fills the login form with the stored credentials once a page from the authentication origin has loaded.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!TallaZoWebViewAuthActivity.this.isAuthenticationOrigin(url)) {
                return;
            }
            String username = TallaZoWebViewAuthActivity.this.tallaZoSecurePreferences.getUsername();
            TallaZoWebViewAuthActivity.LOGGER.error("username {}", username);
            // An empty username skips the fill entirely; the password is read only when a username
            // is present.
            if (username.length() > 0) {
                String password = TallaZoWebViewAuthActivity.this.tallaZoSecurePreferences.getPassword();
                // JSONObject.quote wraps each value in double quotes and escapes quotes,
                // backslashes and control characters, so such characters in a credential stay
                // inside the JavaScript string.
                view.loadUrl("javascript:(function() {\n                    document.getElementById('username').value = "
                        + JSONObject.quote(username)
                        + ";\n                    document.getElementById('password').value =\n                            "
                        + JSONObject.quote(password) + ";\n                     })()");
            }
        }

        @Override
        @SuppressLint("NewApi")
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // Navigations to the custom scheme leave the WebView: a VIEW intent hands the URI to
            // whatever handles it, finish() closes this screen, and returning true stops the
            // WebView loading it.
            if ("soti".equals(uri.getScheme())) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(uri);
                TallaZoWebViewAuthActivity.this.startActivity(intent);
                TallaZoWebViewAuthActivity.this.finish();
                return true;
            } else {
                // Other URLs fall to the default, which returns false and lets the WebView load
                // them itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }
}
