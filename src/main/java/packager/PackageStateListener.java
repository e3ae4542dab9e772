/*
 * Callback that receives the descriptor of a changed package.
 */
package packager;

public interface PackageStateListener {
    void onPackageChanged(PackageDescriptor packageDescriptor);
}
