package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

/**
 * {@link DevicePolicyManagerHandler} implementation which relies on Android 11 methods: the
 * organization-owned managed profile.
 *
 * @see Android110DevicePolicyManagerHandlerModule
 */
public class Android110DevicePolicyManagerHandler extends Android90DevicePolicyManagerHandler {

    @Inject public Android110DevicePolicyManagerHandler(
            @Admin final ComponentName admin,
            final DevicePolicyManager devicePolicyManager
    ) {
        super(admin, devicePolicyManager);
    }

    @Override
    public boolean isOrganizationOwnedDeviceWithManagedProfile() {
        return devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile();
    }
}
