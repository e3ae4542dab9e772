package app.galmerio;

import app.policy.DeviceModel2;

import android.content.Context;

import java.util.Set;

import collections.CollectionUtils;
import app.policy.Vendor2;

/**
 * Lenovo CSDK based MDM detection
 */
public final class LenovoCsdkMdmDetector extends BaseMdmDetector {

    /**
     * Marker class present on Lenovo devices with CSDK support
     */
    private static final String CSDK_MANAGER_CLASS = "android.app.csdk.CSDKManager";

    /**
     * Shares Vendor2.LENOVO with LenovoMdmDetector, but looks for a different marker class.
     */
    public LenovoCsdkMdmDetector(Context context) {
        super(context, Vendor2.LENOVO);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean exact) {
        return DeviceModel2.LENOVO_CSDK.listSupportedMdms();
    }

    /**
     * Only the marker class decides and exact is ignored. A missing class yields INCOMPATIBLE,
     * never an empty set.
     */
    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean exact) {
        // detect the csdkmanager is found or not
        if (classExists(CSDK_MANAGER_CLASS)) {
            return CollectionUtils.toSet(DeviceModel2.LENOVO_CSDK);
        }
        return CollectionUtils.toSet(DeviceModel2.INCOMPATIBLE);
    }
}
