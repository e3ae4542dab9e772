package webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks, before the kiosk builds its web view, which WebView implementation the device has (the
 * kiosk page needs one): logs its package and version, or that there is none.
 */
public class WebViewManager {
    private static final Logger LOG = LoggerFactory.getLogger(WebViewManager.class);

    private final Context context;
    private boolean initialized;

    @Inject
    public WebViewManager(Context context) {
        this.context = context;
    }

    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        final PackageInfo provider = WebView.getCurrentWebViewPackage();
        if (provider == null) {
            LOG.warn("No WebView implementation on the device: the kiosk page can't be shown");
        } else {
            LOG.info("WebView implementation {} {}", provider.packageName, provider.versionName);
        }
    }
}
