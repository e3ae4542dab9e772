package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's DevicePolicyManager sets an admin's user restrictions on the user but answers an
 * empty bundle when asked for them; Android answers the restrictions the admin set. On the
 * Robolectric device the device owner is the only admin, so its restrictions are the user's.
 */
@Implements(DevicePolicyManager.class)
public class AdminUserRestrictionsShadow extends ShadowDevicePolicyManager {
    @Implementation
    protected Bundle getUserRestrictions(ComponentName admin) {
        return ((UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE)).getUserRestrictions();
    }
}
