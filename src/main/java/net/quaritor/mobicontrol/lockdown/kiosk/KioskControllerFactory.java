/*
 * Chooses the kiosk controller implementation based on whether a web view exists, and hands the
 * injected collaborators to the chosen one. The WebView-backed controller receives all five
 * services plus the caller's view, URL launcher and client. The no-op controller keeps only the
 * admin mode manager, so admin mode entry still works without a view.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import com.google.inject.Inject;

import lockdown.KioskBrowserSettings;
import lockdown.WebViewInitializer;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.ui.TouchableWebView;

import app.kiosk.UrlLauncher;

import logging.HtmlDebugLogger;

import toast.ToastManager;

class KioskControllerFactory {

    private final AdminModeManager adminModeManager;
    private final KioskBrowserSettings settings;
    private final WebViewInitializer webViewConfigurator;
    private final HtmlDebugLogger htmlLogger;
    private final ToastManager downloadObserver;

    @Inject
    KioskControllerFactory(AdminModeManager adminModeManager,
                           KioskBrowserSettings settings,
                           WebViewInitializer webViewConfigurator,
                           HtmlDebugLogger htmlLogger,
                           ToastManager downloadObserver) {
        this.adminModeManager = adminModeManager;
        this.settings = settings;
        this.webViewConfigurator = webViewConfigurator;
        this.htmlLogger = htmlLogger;
        this.downloadObserver = downloadObserver;
    }

    public KioskController createController(TouchableWebView webView, UrlLauncher navigationListener, KioskActivity.KioskWebViewClient webViewClient) {
        // A null view yields the no-op controller instead of failing, so callers always get a
        // controller back; navigationListener and webViewClient are then ignored.
        if (webView != null) {
            return new WebViewKioskController(webView, navigationListener, webViewClient, adminModeManager, settings, webViewConfigurator, htmlLogger, downloadObserver);
        } else {
            return new NullKioskController(adminModeManager);
        }
    }
}
