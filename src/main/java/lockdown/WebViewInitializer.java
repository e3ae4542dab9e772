/*
 * Contract for setting up a WebView from kiosk browser settings.
 */
package lockdown;

import android.webkit.WebView;

public interface WebViewInitializer {
    void initialize(WebView webView, KioskBrowserSettings kioskBrowserSettings);
}
