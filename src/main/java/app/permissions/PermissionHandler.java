package app.permissions;

/**
 * Common interface for classes responsible for granting/managing a permission for a package.
 */
public interface PermissionHandler {

    /**
     * Several implementations leave this empty.
     */
    void promptUser();

    /**
     * Grant permission to app.
     */
    void grant();

    /**
     * Grant/revoke permission to a 3p package.
     *
     * @implNote the default implementation throws an UnsupportedOperationException.
     */
    default void setGranted(String pkg, boolean granted) {
        // Handlers that cannot act on other packages inherit this, so callers of setGranted must
        // expect UnsupportedOperationException.
        throw new UnsupportedOperationException("Granting permission to third party package isn't supported");
    }

    /**
     * Check if permission is granted.
     */
    boolean isGranted();
}
