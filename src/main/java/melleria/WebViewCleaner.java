/*
 * Tears down a WebView; a null argument is ignored. Otherwise the work is posted to the view's own
 * message queue, where it detaches the view from its parent, blanks and stops the page, and clears
 * history, cache, SSL preferences and form data. Finally it calls destroy.
 */
package melleria;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public final class WebViewCleaner {

    private WebViewCleaner() {}

    public static void clear(WebView webView) {
        if (webView == null) return;

        webView.post(() -> {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.setTag(null);
            webView.clearView();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.clearSslPreferences();
            webView.clearFormData();
            // destroy comes last because the WebView cannot be used after it.
            webView.destroy();
        });
    }
}
