/*
 * Contract for adding a package name to, or removing it from, an allow list.
 */
package app.notification;

public interface AllowListUpdater {

    void allow(final String packageName);

    void disallow(final String packageName);
}
