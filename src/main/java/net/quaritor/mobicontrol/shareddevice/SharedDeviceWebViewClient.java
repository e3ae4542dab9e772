/*
 * Handles the shared-device WebView's callbacks. It reports page loads with their referrer to a
 * PageLoadListener, lets navigation go only to URLs the whitelist accepts, and answers
 * client-certificate challenges only for whitelisted hosts with a stored certificate. Network and
 * SSL failures become an onUnreachable call. Two interception paths feed the listener: the
 * request-based override reports main-frame requests with their Referer header. The URL-only
 * override reports every URL with the previously seen URL as its referrer, tracked in
 * lastRequestedUrl, which the owning view clears before each load.
 */
package net.quaritor.mobicontrol.shareddevice;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.common.base.Optional;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import app.certificate.ClientCertificateManager;
import app.shareddevice.UrlWhitelistManager;
import webview.BaseWebViewClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SharedDeviceWebViewClient extends BaseWebViewClient {

    private static final String UNREACHABLE_ERROR_MESSAGE =
            "Received {} error, showing unreachable dialog for shared device";

    private static final Logger LOG = LoggerFactory.getLogger(SharedDeviceWebViewClient.class);

    /**
     * Last URL seen by the URL-only shouldInterceptRequest; it holds no value until
     * clearLastRequestedUrl first runs.
     */
    private Optional<String> lastRequestedUrl;

    final UnreachableListener unreachableListener;
    final PageLoadListener navigator;
    private final UrlWhitelistManager hostWhitelist;
    private final ClientCertificateManager certificateStore;

    SharedDeviceWebViewClient(UnreachableListener unreachableListener,
                              PageLoadListener navigator,
                              UrlWhitelistManager hostWhitelist,
                              ClientCertificateManager certificateStore) {
        this.unreachableListener = unreachableListener;
        this.navigator = navigator;
        this.hostWhitelist = hostWhitelist;
        this.certificateStore = certificateStore;
    }

    /**
     * Only main-frame requests are reported, so images and scripts never reach the listener. A
     * missing Referer header or a null header map both give an absent Optional.
     */
    private void onMainFrameRequest(WebResourceRequest request) {
        if (request.isForMainFrame()) {
            String referer = request.getRequestHeaders() != null
                    ? request.getRequestHeaders().get("Referer") : null;
            navigator.onPageLoad(request.getUrl().toString(), Optional.fromNullable(referer));
        }
    }

    void clearLastRequestedUrl() {
        lastRequestedUrl = Optional.absent();
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        LOG.debug("Received client certificate request");

        boolean isAllowedHost = hostWhitelist.isWhitelisted(request.getHost());
        final boolean hasCertificate = certificateStore.hasCertificate();

        // Both conditions are required. A whitelisted host with no stored certificate, or a stored
        // certificate for an unlisted host, ends in ignore() below.
        if (isAllowedHost && hasCertificate) {
            PrivateKey privateKey = certificateStore.getClientPrivateKey();
            X509Certificate[] certificateChain = certificateStore.getClientCertificateChain();
            // Having a certificate is not enough on its own: a null key, a null chain or a
            // zero-length chain also ends in ignore().
            if (privateKey == null || certificateChain == null || certificateChain.length == 0) {
                LOG.debug("private key or certificate chain is null, ignoring the request");
                request.ignore();
                return;
            }

            request.proceed(privateKey, certificateChain);
            return;
        }

        LOG.debug("Ignore client certificate request. isAllowedHost: {}, hasClientCertificate: {}", isAllowedHost, hasCertificate);

        request.ignore();
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older signature carries no request, so every error it reports takes the unreachable
        // path with no main-frame filter.
        LOG.debug(UNREACHABLE_ERROR_MESSAGE, "network");
        LOG.debug("URL: \"{}\"; error: \"{}\"; error code: {}", failingUrl, description, errorCode);
        unreachableListener.onUnreachable(view);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        // Main-frame HTTP errors are only logged; unlike network and SSL errors they do not call
        // the listener.
        if (request.isForMainFrame()) {
            LOG.debug(UNREACHABLE_ERROR_MESSAGE, "HTTP");
            LOG.debug("URL: \"{}\", error: \"{}\", HTTP status code: {}",
                    request.getUrl(), response.getReasonPhrase(), response.getStatusCode());
        }
    }

    /**
     * Implemented by SharedDeviceView, which blanks the page and shows the error dialog.
     */
    interface UnreachableListener {
        void onUnreachable(WebView view);
    }

    @Override
    @SuppressLint("WebViewClientOnReceivedSslError")
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
        // isSslErrorAllowed comes from BaseWebViewClient. An allowed error continues the load; any
        // other notifies the listener and then cancels.
        if (isSslErrorAllowed(sslError)) {
            handler.proceed();
        } else {
            LOG.debug(UNREACHABLE_ERROR_MESSAGE, "SSL");
            unreachableListener.onUnreachable(view);
            handler.cancel();
        }
    }

    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Reports the URL with the previous one as its referrer, then remembers it. After
        // clearLastRequestedUrl, loading A then B reports (A, absent) and then (B, A). This path
        // does not filter to the main frame.
        navigator.onPageLoad(url, lastRequestedUrl);
        lastRequestedUrl = Optional.of(url);
        // Returning null lets the WebView fetch the resource itself.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // first check if URL allowed to be loaded
        String url = request.getUrl().toString();
        // Returning true cancels the navigation, so a URL the whitelist rejects is never loaded.
        if (!hostWhitelist.hasUrl(url)) {
            LOG.info("Blocking url {}", url);
            return true;
        //  report the main frame URL of an OpenID authorize request
        } else if (url.matches("^https://login\\.microsoftonline\\.com/[a-zA-Z0-9-]+/oauth2/v2\\.0/authorize(.*)")) {
            LOG.debug("OpenID Protocol");
            onMainFrameRequest(request);
        } else {
            LOG.debug("Proceeding with non-OpenID Protocol");
        }
        // Whitelisted URLs, OpenID or not, fall through to the base client's decision.
        return super.shouldOverrideUrlLoading(view, request);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Reports main-frame requests only and returns null, so the WebView loads every resource
        // itself.
        onMainFrameRequest(request);
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures, such as a missing image, are ignored; only a failed main-frame
        // load counts as unreachable.
        if (request.isForMainFrame()) {
            LOG.debug(UNREACHABLE_ERROR_MESSAGE, "network");
            LOG.debug("URL: \"{}\", error: \"{}\", error code: {}",
                    request.getUrl(), error.getDescription(), error.getErrorCode());
            unreachableListener.onUnreachable(view);
        }
    }

}
