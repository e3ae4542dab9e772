package net.quaritor.mobicontrol.shareddevice;

import com.google.common.base.Optional;

/**
 * Only previousUrl may be absent; currentUrl is passed as a plain string.
 */
interface PageLoadListener {
    /**
     * Called when a page is loaded.
     *
     * @param currentUrl  The URL of the page that has been loaded.
     * @param previousUrl The URL of the previously loaded page, if available.
     */
    void onPageLoad(String currentUrl, Optional<String> previousUrl);
}
