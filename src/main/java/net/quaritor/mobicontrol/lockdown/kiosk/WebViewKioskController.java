/*
 * Drives a kiosk screen through an Android WebView: it configures the view from the browser
 * settings, loads URLs or inline HTML, and decides when back presses navigate history. The
 * constructor applies the settings, installs the given clients and records the view's layer type.
 * displayHtml and loadUri reapply the settings before each load, while enableInteraction switches
 * the view to an interactive, software-rendered mode that displayHtml later undoes. When downloads
 * are allowed, a listener hands each download to a new FileDownloadTask along with the cookies for
 * its URL.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebHistoryItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.kiosk.UrlLauncher;

import app.util2.FileDownloadTask;
import app.util2.Preconditions2;

import lockdown.KioskBrowserSettings;
import lockdown.WebViewInitializer;

import logging.HtmlDebugLogger;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

/**
 * {@link KioskController} implementation backed by an Android WebView.
 */
public class WebViewKioskController implements KioskController {

    private static final Logger LOG = LoggerFactory.getLogger(WebViewKioskController.class);

    private static final String BASE64_HTML_PREFIX = "data:text/html;charset=utf-8;base64,";

    private static final String ABOUT_BLANK_URL = "about:blank";
    private static final int DEFAULT_LAYER_TYPE = 2;
    private final HtmlDebugLogger htmlLogger;
    private final WebView webView;
    private final UrlLauncher navigationListener;
    private final KioskBrowserSettings settings;
    private final WebViewInitializer webViewConfigurator;
    private final AdminModeManager adminModeManager;
    /**
     * Layer type read right after setup, restored by displayHtml after enableInteraction has
     * forced software rendering.
     */
    private final int layerType;
    private final ToastManager downloadObserver;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this controller.
     */
    private final Handler handler = new Handler();
    /**
     * Starts false, so goBack refuses to navigate until enableInteraction or setBackEnabled(true)
     * runs.
     */
    private boolean backEnabled;

    public WebViewKioskController(WebView webView,
                           UrlLauncher navigationListener,
                           WebViewClient webViewClient,
                           AdminModeManager adminModeManager,
                           KioskBrowserSettings settings,
                           WebViewInitializer webViewConfigurator,
                           HtmlDebugLogger htmlLogger,
                           ToastManager downloadObserver) {
        this.downloadObserver = downloadObserver;
        Preconditions2.checkNotNullWithMessage(webView, "webView parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(navigationListener, "navigationListener parameter can't be null.");

        this.adminModeManager = adminModeManager;
        this.settings = settings;
        this.webViewConfigurator = webViewConfigurator;
        this.htmlLogger = htmlLogger;

        this.webView = webView;

        configureWebView();

        this.webView.setWebViewClient(webViewClient);

        this.webView.setWebChromeClient(new WebChromeClient());

        this.navigationListener = navigationListener;

        layerType = this.webView.getLayerType();
    }

    private void configureWebView() {
        webViewConfigurator.initialize(webView, settings);
        setDownloadEnabled(settings.isDownloadAllowed());
    }

    private boolean canGoBackInHistory() {
        // Index 0 is the oldest history entry, whatever the current position is; an empty list
        // gives null, which counts as a real page.
        WebHistoryItem firstItem = webView.copyBackForwardList().getItemAtIndex(0);
        String originalUrl = firstItem == null ? null : firstItem.getOriginalUrl();
        boolean aboutBlankUrl = BASE64_HTML_PREFIX.equals(originalUrl) || ABOUT_BLANK_URL.equals(originalUrl);

        // Two steps back always allow navigation, but a single step is refused when the oldest
        // entry is a blank page or bare base64 HTML. For example, with history [about:blank, page]
        // at index 1, canGoBackOrForward(-2) is false and canGoBack is true, but aboutBlankUrl is
        // true, so the result is false.
        return webView.canGoBackOrForward(-2) || (webView.canGoBack() && !aboutBlankUrl);
    }

    private void disableScrollbarsAndZoom() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
    }

    private void loadUrl(String uri) {
        webView.loadUrl(uri);
    }

    private void resetWebView() {
        configureWebView();
        disableScrollbarsAndZoom();
    }

    /**
     * Passing null removes any earlier listener, so disabling downloads takes effect on a later
     * reset.
     */
    private void setDownloadEnabled(boolean enabled) {
        if (enabled) {
            this.webView.setDownloadListener(new KioskDownloadListener());
        } else {
            this.webView.setDownloadListener(null);
        }
    }

    @Override
    public void updateBadgeCount(String content) {
        LOG.debug("update notification BadgeCount using js function: {}", content);
        // the content is quoted as a JavaScript string literal so it cannot break out of the script
        String javascript = "javascript:(function() { document.getElementsByClassName('mc-notification-on')[0].innerText = " + JSONObject.quote(String.valueOf(content)) + "; })()";
        // Null content is inserted as the text null because of String.valueOf; only the first
        // element with class mc-notification-on changes, and the script throws in the page if no
        // such element exists.
        webView.evaluateJavascript(javascript, null);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public boolean isBackEnabled() {
        return backEnabled;
    }

    @Override
    public UrlLauncher getNavigationListener() {
        return navigationListener;
    }

    @Override
    public boolean isKioskSettingEnabled() {
        return settings.isJScriptEnabled();
    }

    @Override
    public void saveState(Bundle state) {
        webView.saveState(state);
    }

    @Override
    public void restoreState(Bundle state) {
        webView.restoreState(state);
    }

    @Override
    public boolean goBack() {
        LOG.debug("before");
        // Both the flag and usable history are required; a false return leaves the back press to
        // the caller.
        if (isBackEnabled() && canGoBackInHistory()) {
            LOG.debug("Proceeding to previous view");
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void enableInteraction() {
        setBackEnabled(true);
        webView.clearView();
        configureWebView();

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.requestFocus(View.FOCUS_DOWN);

        // Software rendering set here is undone by displayHtml, which restores the recorded layer
        // type.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Focus is requested on every press, and on release only if the view has lost it.
                if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_UP && !v.hasFocus())) {
                    v.requestFocus();
                }

                // Returning false lets the WebView still handle the touch itself.
                return false;
            }
        });
    }

    @Override
    public void displayHtml(String baseUrl, String html) {
        // Before each HTML load the settings are reapplied and scroll bars and zoom are turned
        // off, undoing enableInteraction's scroll bars but not its focus request or touch
        // listener.
        resetWebView();

        // Inline HTML pages disable back navigation until enableInteraction is called.
        setBackEnabled(false);
        htmlLogger.log("about to display the following HTML", html);
        if (webView.getLayerType() != layerType) {
            webView.setLayerType(layerType, null);
        }
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    @Override
    public void loadUri(final String uri) {
        LOG.debug("start");
        resetWebView();
        if (uri != null) {
            LOG.debug("uri: {}", uri);
            // The load is posted to the handler, so it runs after the current message and after
            // the reset above; a null uri only resets the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(uri);
                }
            });
        }
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void enterAdminMode() {
        adminModeManager.attemptAdminMode();
    }

    /*
     * The KioskDownloadListener relays download requests to newly created FileDownloadTasks
     */
    private class KioskDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The cookies for the download URL are passed on so the download carries the same
            // session; every request starts a new task.
            String cookie = CookieManager.getInstance().getCookie(url);
            new FileDownloadTask(webView.getContext(), url, cookie, userAgent, downloadObserver).start();
        }
    }
}
