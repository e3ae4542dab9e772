/*
 * Camera policy that overrides isEnabled to read the Android no_camera user restriction from
 * UserManager. The admin component and device policy manager go to its CameraPolicy base.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public final class DisableCameraFeature extends CameraPolicy {

    public static final String CAMERA_RESTRICTION = "no_camera";

    private final UserManager userManager;

    // Companion

    public static final CameraCompanion COMPANION = new CameraCompanion();


    // Constructor

    @Inject
    public DisableCameraFeature(
            @Admin ComponentName deviceAdmin,
            DevicePolicyManager devicePolicyManager,
            UserManager userManager
    ) {
        super(deviceAdmin, devicePolicyManager);
        this.userManager = userManager;
    }


    // Override

    @Override
    public boolean isEnabled() {
        // True means the camera restriction is in place, so here enabled reports the blocking
        // state, not camera availability.
        return userManager.hasUserRestriction(CAMERA_RESTRICTION);
    }

    /**
     * The private constructor stops code outside DisableCameraFeature from creating instances;
     * COMPANION is the exposed instance.
     */
    public static final class CameraCompanion {
        private CameraCompanion() {}
    }
}
