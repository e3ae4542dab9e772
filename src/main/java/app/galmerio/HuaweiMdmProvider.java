/*
 * Picks a Huawei MDM model by looking, through reflection, for a vendor admin class that has an
 * uninstall-restriction method. If the method is found the model is HUAWEI_MDM1; otherwise it
 * comes from a mapping keyed on the Android SDK level. getMdm is recomputed on every call, and
 * getSupportedMdms and getDetectedMdms both go through it while ignoring the attestation flag.
 */
package app.galmerio;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import device.control.AndroidVersion;

public class HuaweiMdmProvider extends BaseMdmDetector {

    private static final String HUAWEI_DEVICE_PACKAGE_MANAGER_CLASS = "com.huawei.android.app.admin.DevicePackageManager";
    private static final Logger LOG = LoggerFactory.getLogger(HuaweiMdmProvider.class);

    public HuaweiMdmProvider(Context context) {
        super(context, Vendor2.HUAWEI);
    }

    /**
     * Lets a subclass reuse this detection under a different vendor, as HuaweiEmuiMdmProvider
     * does.
     */
    public HuaweiMdmProvider(Context context, Vendor2 vendor) {
        super(context, vendor);
    }

    /**
     * True only when the class loads and declares
     * getDisallowedUninstallPackageList(ComponentName). A missing class or method is logged at
     * error level on every call and yields false.
     */
    private static boolean hasDisallowedUninstallApi() {
        try {
            Class<?> packageManagerClass = Class.forName(HUAWEI_DEVICE_PACKAGE_MANAGER_CLASS);
            Method method = packageManagerClass.getMethod("getDisallowedUninstallPackageList", ComponentName.class);
            if (null != method) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            LOG.error("NoSuchMethodException", e);
        } catch (ClassNotFoundException e) {
            LOG.error("ClassNotFoundException", e);
        }
        return false;
    }

    /**
     * Used only when the reflective probe fails, so every device without the Huawei method gets
     * its model from the SDK level alone.
     */
    private static DeviceModel2 getVersionFromSdk() {
        return AndroidVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation();
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean attestation) {
        return getMdm().listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean attestation) {
        return EnumSet.of(getMdm());
    }

    public DeviceModel2 getMdm() {
        if (hasDisallowedUninstallApi()) {
            return DeviceModel2.HUAWEI_MDM1;
        } else {
            return getVersionFromSdk();
        }
    }
}
