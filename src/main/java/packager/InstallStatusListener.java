/*
 * Callbacks for install progress: start, scheduling and cancellation by id, success or failure by
 * descriptor, package name, and overall completion.
 */
package packager;

public interface InstallStatusListener {
    void notifyStarted(Long id);
    void notifyInstalled(PackageDescriptor packageDescriptor);
    void notifyFailed(PackageDescriptor packageDescriptor);
    void notifyCancelled(Long id);
    void notifyAllDone();
    void notifyPackage(String name);
    void notifyScheduled(Long id);
}
