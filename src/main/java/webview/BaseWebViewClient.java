package webview;

import android.net.http.SslError;
import android.webkit.WebViewClient;

/**
 * The base of the agent's web view clients (the kiosk and shared device pages). An SSL error is
 * allowed through by none of them: as the platform's WebViewClient does by default, a page whose
 * certificate fails validation is not shown.
 */
public class BaseWebViewClient extends WebViewClient {

    /**
     * Whether the page may load despite the SSL error; it may not, whatever the error.
     */
    protected boolean isSslErrorAllowed(SslError sslError) {
        return false;
    }
}
