/*
 * Schedule hook that calls the install queue listener's notifyAllDone when triggered and does
 * nothing when removed.
 */
package packager;

import app.schedule.Installable;

public class PackageLifecycleAdapter implements Installable {
    private final InstallStatusListener installQueue;

    PackageLifecycleAdapter(InstallStatusListener installQueue) {
        this.installQueue = installQueue;
    }

    @Override
    public void onTriggered() {
        installQueue.notifyAllDone();
    }

    @Override
    public void onRemoved() {}
}
