/*
 * Runs the unchanged screen-capture policy against the DevicePolicyManager qualified with
 * @ParentProfile. Enabling, disabling and reading screen capture therefore act through that
 * manager instead of the default one.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.ParentProfile;

/**
 * Screen capture policy for the parent profile.
 */
public class ParentProfileScreenCapturePolicy extends ScreenCapturePolicy {

    @Inject
    public ParentProfileScreenCapturePolicy(
            @Admin ComponentName admin,
            @ParentProfile DevicePolicyManager devicePolicyManager) {
        super(admin, devicePolicyManager);
    }
}
