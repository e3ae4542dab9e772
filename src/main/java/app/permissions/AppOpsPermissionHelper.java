package app.permissions;

/**
 * Sets AppOps modes for the operations identified by {@link AppOpsCodes}.
 */
public interface AppOpsPermissionHelper {
    /**
     * Allow the AppOps operation for a package.
     */
    void allowAppOp(int code, String packageName);

    /**
     * Ignore the AppOps operation for a package.
     */
    void ignoreAppOp(int code, String packageName);

    /**
     * Set the AppOps operation to its default mode.
     */
    void setAppOpDefault(int code);
}
