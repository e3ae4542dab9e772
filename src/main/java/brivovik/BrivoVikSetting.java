/*
 * Lifts the ensure_verify_apps user restriction while the package lifecycle is stopped, and puts
 * it back on the next start only if it was set when stopping.
 */
package brivovik;

import com.google.inject.Inject;

import device.policy.DeviceDpmWrapper;

import packager.PackageLifecycleCallbacks;

public class BrivoVikSetting implements PackageLifecycleCallbacks {
    private final DeviceDpmWrapper settings;
    /**
     * True only between an onStop that found the restriction set and the next onStart; it starts
     * false, so an onStart before any onStop changes nothing.
     */
    private boolean pendingChange;

    @Inject
    public BrivoVikSetting(DeviceDpmWrapper deviceDpmWrapper) {
        this.settings = deviceDpmWrapper;
    }

    @Override
    public void onStart() {
        if (this.pendingChange) {
            this.settings.addUserRestriction("ensure_verify_apps");
            this.pendingChange = false;
        }
    }

    @Override
    public void onStop() {
        // Read before clearing; reading after the clear would always find the restriction absent.
        this.pendingChange = this.settings.hasUserRestriction("ensure_verify_apps");
        this.settings.clearUserRestriction("ensure_verify_apps");
    }
}
