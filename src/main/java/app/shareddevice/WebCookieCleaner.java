package app.shareddevice;

import android.webkit.CookieManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clear Web cookies.
 */
public class WebCookieCleaner implements CookieCleaner {
    private static final Logger LOG = LoggerFactory.getLogger(WebCookieCleaner.class);

    @Override
    public void clearCookies(final String protectedDomain) {
        LOG.debug("Clearing cookies!!, protected url: {}", protectedDomain);

        final CookieManager cookieManager = CookieManager.getInstance();

        // With a null domain, every cookie is removed.
        if (protectedDomain == null) {
            cookieManager.removeAllCookies(null);
        } else {
            // The protected cookie is read before the removal and written back after it, so it is
            // the only one kept; a domain without a cookie has nothing to write back.
            String protectedCookie = cookieManager.getCookie(protectedDomain);
            cookieManager.removeAllCookies(null);
            if (protectedCookie != null) {
                cookieManager.setCookie(protectedDomain, protectedCookie);
            }
        }
    }
}
