/*
 * A WebViewClient that offers every navigation URL to a RedirectListener first and stops any page
 * load that hits an SSL error.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IdpWebViewClient extends WebViewClient {
    private final RedirectListener listener;

    private static final Logger logger = LoggerFactory.getLogger(IdpWebViewClient.class);

    public static final IdpWebViewClientCompanion companion = new IdpWebViewClientCompanion(null);


    public interface RedirectListener {
        boolean handleRedirect(Uri uri);
    }

    public IdpWebViewClient(RedirectListener webViewClientListener) {
        super();

        this.listener = webViewClientListener;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        logger.error("Got SSL error: {}", error);
        // Cancelling aborts the load rather than proceeding past the certificate problem. The
        // error is only logged.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true tells the WebView not to load the URL, because the listener has consumed
        // it. Otherwise the default handling applies. A null request passes a null URI to the
        // listener.
        if (listener.handleRedirect(request != null ? request.getUrl() : null)) return true;
        return super.shouldOverrideUrlLoading(view, request);
    }

    public static final class IdpWebViewClientCompanion {
        public IdpWebViewClientCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private IdpWebViewClientCompanion() {

        }
    }
}
