/*
 * Detects Lenovo's device policy MDM. isDetected checks enablement for the Lenovo policy manager
 * class, and getDetectedMdms reports LENOVO_MDM1 when that class exists. Without the class, an
 * exact query maps the running SDK version through AndroidVersion to its associated MDM, and a
 * non-exact query reports INCOMPATIBLE.
 */
package app.galmerio;

import app.policy.DeviceModel2;

import android.content.Context;
import android.os.Build;

import java.util.EnumSet;
import java.util.Set;

import app.policy.Vendor2;
import device.control.AndroidVersion;

public class LenovoMdmDetector extends BaseMdmDetector {

    public static final String LENOVO_MDM_CLASS = "com.lenovo.android.app.admin.LenovoDevicePolicyManager";

    public LenovoMdmDetector(Context context) {
        super(context, Vendor2.LENOVO);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean exact) {
        // Always LENOVO_MDM1's list, whatever exact is and whatever was detected.
        return DeviceModel2.LENOVO_MDM1.listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean exact) {
        return isEnabledForPackage(exact, LENOVO_MDM_CLASS);
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean exact) {
        if (classExists(LENOVO_MDM_CLASS)) {
            return EnumSet.of(DeviceModel2.LENOVO_MDM1);
        } else if (exact) {
            return EnumSet.of(AndroidVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation());
        }
        return EnumSet.of(DeviceModel2.INCOMPATIBLE);
    }
}
