package packager;

import app.schedule.Installable;

/**
 * Passes the package name to {@link InstallStatusListener} when finished.
 */
public class PackageRemovalTask implements Installable {

    private final InstallStatusListener fileSystem;
    private final String packageName;

    PackageRemovalTask(InstallStatusListener fileSystem, String packageName) {
        this.fileSystem = fileSystem;
        this.packageName = packageName;
    }

    @Override
    public void onTriggered() {
        // no op
    }

    /**
     * Only finish has an effect: it passes the stored package name on.
     */
    @Override
    public void onRemoved() {
        fileSystem.notifyPackage(packageName);
    }
}
