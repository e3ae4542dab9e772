package net.quaritor.mobicontrol.start;

import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;
import android.provider.Settings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's DevicePolicyManager drops a device owner's settings writes; Android writes them to
 * the system, secure and global settings tables. This makes the Robolectric device write them as
 * Android does (robolectric.properties installs it for every test). It has no wipeDevice (Android
 * 14's wipe) either: that wipe is counted as its wipeData is. Nor the hidden setActiveAdmin that an
 * app holding MANAGE_DEVICE_ADMINS (the platform-signed agent) calls: the admin becomes active as
 * Android makes it. Nor the profile owner's cross-profile packages and its work profile's maximum time off (Android 11): kept as
 * Android keeps them. And in a work
 * profile its parent profile instance is a new, empty DevicePolicyManager on each call: Android's is the parent
 * profile's one policy, which the profile's admins set; so is this one. And a device owner's keyguard switch
 * (setKeyguardDisabled) reaches a platform service that Robolectric lacks: kept as Android keeps it.
 * And Robolectric's resetPasswordWithToken answers true for a password that the password policy refuses
 * (and so does not set); Android answers false: so does this one.
 */
@Implements(DevicePolicyManager.class)
public class AndroidDevicePolicySettingsShadow extends ShadowDevicePolicyManager {
    @Implementation
    protected void setSystemSetting(ComponentName admin, String setting, String value) {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    @Implementation
    protected void setSecureSetting(ComponentName admin, String setting, String value) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    @Implementation
    protected void setGlobalSetting(ComponentName admin, String setting, String value) {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    @Implementation(minSdk = 34)
    protected void wipeDevice(int flags) {
        wipeData(flags);
    }

    @Implementation
    protected void setActiveAdmin(ComponentName policyReceiver, boolean refreshing) {
        setActiveAdmin(policyReceiver);
    }

    private Set<String> crossProfilePackages = Collections.emptySet();

    @Implementation(minSdk = 30)
    protected void setCrossProfilePackages(ComponentName admin, Set<String> packageNames) {
        if (!admin.equals(getProfileOwner())) {
            throw new SecurityException(admin + " is not the profile owner");
        }
        crossProfilePackages = new HashSet<>(packageNames);
    }

    @Implementation(minSdk = 30)
    protected Set<String> getCrossProfilePackages(ComponentName admin) {
        return Collections.unmodifiableSet(crossProfilePackages);
    }

    private DevicePolicyManager parentProfile;

    @Implementation
    protected DevicePolicyManager getParentProfileInstance(ComponentName admin) {
        if (!RuntimeEnvironment.getApplication().getSystemService(UserManager.class).isManagedProfile()) {
            throw new SecurityException("The current user does not have a parent profile.");
        }
        if (parentProfile == null) {
            parentProfile = ReflectionHelpers.callConstructor(DevicePolicyManager.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IDevicePolicyManager.class, null), ClassParameter.from(boolean.class, true));
        }
        AndroidDevicePolicySettingsShadow parent = Shadow.extract(parentProfile);
        for (ComponentName active : getActiveAdmins()) {
            parent.setActiveAdmin(active);
        }
        return parentProfile;
    }

    private long maximumTimeOff;

    @Implementation(minSdk = 30)
    protected void setManagedProfileMaximumTimeOff(ComponentName admin, long timeoutMillis) {
        if (!admin.equals(getProfileOwner()) || !isOrganizationOwnedDeviceWithManagedProfile()) {
            throw new SecurityException(admin + " is not the profile owner of an organization-owned device");
        }
        maximumTimeOff = timeoutMillis;
    }

    @Implementation(minSdk = 30)
    protected long getManagedProfileMaximumTimeOff(ComponentName admin) {
        return maximumTimeOff;
    }

    private boolean keyguardDisabled;
    private boolean passwordReset;

    @Implementation(minSdk = 23)
    protected boolean setKeyguardDisabled(ComponentName admin, boolean disabled) {
        if (!admin.getPackageName().equals(getDeviceOwner())) {
            throw new SecurityException(admin + " is not the device owner");
        }
        keyguardDisabled = disabled;
        return true;
    }

    /** Whether the device owner has disabled the keyguard (Android shows no lock screen then). */
    public boolean isKeyguardDisabled() {
        return keyguardDisabled;
    }

    @Implementation
    protected boolean resetPassword(String password, int flags) {
        passwordReset = super.resetPassword(password, flags);
        return passwordReset;
    }

    @Implementation(minSdk = 26)
    protected boolean resetPasswordWithToken(ComponentName admin, String password, byte[] token, int flags) {
        passwordReset = false;
        super.resetPasswordWithToken(admin, password, token, flags);
        return passwordReset;
    }
}
