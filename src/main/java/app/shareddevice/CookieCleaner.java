/*
 * Clears cookies, sparing those of the given protected domain.
 */
package app.shareddevice;

public interface CookieCleaner {
    void clearCookies(String protectedDomain);
}
