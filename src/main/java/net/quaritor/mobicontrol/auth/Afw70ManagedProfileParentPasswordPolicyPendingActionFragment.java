package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;

/**
 * The device (parent profile) password pending action of a device with a work profile: OK opens
 * the system screen for the parent profile's password, since the work profile's own screen would
 * set the work challenge instead.
 */
public class Afw70ManagedProfileParentPasswordPolicyPendingActionFragment extends AfwCertifiedPasswordPolicyPendingActionFragment {

    @Override
    protected void onMessageBoxOkPressed() {
        startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PARENT_PROFILE_PASSWORD), getRequestCode());
    }
}
