/*
 * Keeps whitelisted URLs and offers lookups, bulk add and remove, and clearing.
 */
package app.shareddevice;

import java.util.List;

public interface UrlWhitelistManager {
    boolean isWhitelisted(String url);
    void addUrls(List<String> urls);
    void removeUrls(List<String> urls);
    void clear();
    boolean hasUrl(String url);
}
