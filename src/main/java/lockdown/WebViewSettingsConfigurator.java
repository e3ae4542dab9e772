/*
 * Copies kiosk browser settings onto a WebView's WebSettings: form and password saving,
 * geolocation, JavaScript and its automatic window opening, DOM storage, zoom, cache mode, initial
 * focus and wide viewport, followed by the file access switches. Each WebSettings value comes
 * straight from the matching KioskBrowserSettings getter, with no defaults of its own.
 */
package lockdown;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewSettingsConfigurator implements WebViewInitializer {
    private void applyFileAccess(WebSettings settings, KioskBrowserSettings kioskBrowserSettings) {
        settings.setAllowFileAccess(kioskBrowserSettings.isFileAccessAllowed());
    }

    /**
     * File URL access and universal access from file URLs come from separate getters, so a page
     * loaded from a file can get one without the other.
     */
    private void applyFileAccessFromUrls(WebSettings settings, KioskBrowserSettings kioskBrowserSettings) {
        settings.setAllowFileAccessFromFileURLs(kioskBrowserSettings.isFileAccessFromFileUrlAllowed());
        settings.setAllowUniversalAccessFromFileURLs(kioskBrowserSettings.isUniversalAccessFromFileUrlAllowed());
    }

    @Override
    public void initialize(WebView webView, KioskBrowserSettings settings) {
        WebSettings webViewSettings = webView.getSettings(); // NOSONAR
        webViewSettings.setSaveFormData(settings.isSaveFormDataEnabled());
        webViewSettings.setSavePassword(settings.isSavePasswordsEnabled());
        webViewSettings.setGeolocationEnabled(settings.isLocationEnabled());
        webViewSettings.setJavaScriptEnabled(settings.isJScriptEnabled());
        webViewSettings.setDomStorageEnabled(settings.isDomStorageEnabled());
        webViewSettings.setSupportZoom(settings.isZoomEnabled());
        webViewSettings.setBuiltInZoomControls(settings.isBuiltInZoomEnabled());
        // The cache mode int is passed through unchanged, so it needs to be one of WebSettings'
        // LOAD_* constants.
        webViewSettings.setCacheMode(settings.getCacheMode());
        webViewSettings.setNeedInitialFocus(settings.isInitialFocusNeeded());
        webViewSettings.setUseWideViewPort(settings.isWideViewEnabled());
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(settings.isJScriptNewWindowEnabled());

        applyFileAccess(webViewSettings, settings);
        applyFileAccessFromUrls(webViewSettings, settings);
    }
}
