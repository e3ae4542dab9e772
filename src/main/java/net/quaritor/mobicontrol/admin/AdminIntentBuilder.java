/*
 * Builds the system intent that asks the user to activate the injected device-admin component,
 * attaching that component and a localized explanation for the activation screen.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

public class AdminIntentBuilder {

    private final ComponentName deviceAdmin;
    private final Context context;

    @Inject
    public AdminIntentBuilder(@Admin ComponentName deviceAdmin, Context context) {
        this.deviceAdmin = deviceAdmin;
        this.context = context;
    }

    /**
     * A new intent is built on each call, so a caller may add extras or flags without affecting
     * later calls.
     */
    public Intent createAdminIntent() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_description));

        return intent;
    }

}
