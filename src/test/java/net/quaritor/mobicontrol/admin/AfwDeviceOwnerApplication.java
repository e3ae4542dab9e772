package net.quaritor.mobicontrol.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import net.quaritor.mobicontrol.EnterpriseApplication;

/**
 * The agent as an Android Enterprise device owner: the application from the manifest, on a device
 * where the Android Enterprise build of the agent (the "AfwAgent" flag in its manifest) was
 * provisioned as device owner before the program starts. Tests name it with
 * {@code @Config(application = AfwDeviceOwnerApplication.class)}.
 */
public class AfwDeviceOwnerApplication extends EnterpriseApplication {

    @Override
    public void onCreate() {
        prepareDevice();
        super.onCreate();
    }

    protected void prepareDevice() {
        PackageInfo agent = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        if (agent.applicationInfo.metaData == null) {
            agent.applicationInfo.metaData = new Bundle();
        }
        agent.applicationInfo.metaData.putString("AfwAgent", "1");
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(devicePolicyManager).setDeviceOwner(new ComponentName(this, DeviceAdminAdapter.class));
    }
}
