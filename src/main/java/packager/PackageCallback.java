/*
 * Declares one callback with no arguments and no result.
 */
package packager;

public interface PackageCallback {
    void onFinished();
}
