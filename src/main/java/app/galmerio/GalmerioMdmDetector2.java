/*
 * Works out whether the Galmerio MDM is present and which generation it is, using reflection to
 * load its policy manager class, call its getVersion, or fall back to checking for the VpnProfile
 * class. resolveMdm supplies the result for both getSupportedMdms and getDetectedMdms, and the
 * assumeMdmEnabled flag turns any detected generation into GALMERIO_PS. isDetected takes one of
 * two paths depending on whether the app is debuggable. Both constructors set up the same two
 * fields, so they must be kept in step.
 */
package app.galmerio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.permission.PermissionChecker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import device.control.AndroidVersion;
import app.afw.AfwPackageChecker;
import app.afw.PackageInfoProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects the Galmerio MDM and picks its generation by probing the vendor policy classes through
 * reflection, so nothing here links against them.
 */
public class GalmerioMdmDetector2 extends BaseMdmDetector {

    private static final Logger LOG = LoggerFactory.getLogger(GalmerioMdmDetector2.class);

    private static final String MDM_POLICY_MANAGER_CLASS = "com.galmerio.mdm.MdmPolicyManager";
    private static final String VPN_PROFILE_CLASS = "com.galmerio.mdm.VpnProfile";
    private static final String GALMERIO_REMOTECTRL_PACKAGE = "com.galmerio.mdm.remotectrl";
    private static final String GALMERIO_DEVICE_PACKAGE = "com.galmerio.mdm.device";

    private final AfwPackageChecker packageChecker;
    private final boolean debuggable;

    protected GalmerioMdmDetector2(final Vendor2 vendor, final Context context) {
        super(context, vendor);
        // Read once at construction; it picks which check isDetected uses.
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        packageChecker = new AfwPackageChecker(context.getPackageName(),
                new PackageInfoProvider(context.getPackageManager(), context.getPackageName()),
                new PermissionChecker(context));
    }

    private DeviceModel2 detectMdmFromVpnProfile() {
        // Only reached when getVersion is missing: the VpnProfile class marks the second
        // generation, and its absence marks the first.
        return classExists(VPN_PROFILE_CLASS) ? DeviceModel2.GALMERIO_MDM2 : DeviceModel2.GALMERIO_MDM1;
    }

    private DeviceModel2 detectMdmFromVersion() {
        // Stays INCOMPATIBLE when any exception other than NoSuchMethodException is thrown.
        DeviceModel2 detectedMdm = DeviceModel2.INCOMPATIBLE;
        try {
            final Class<?> mdmPolicyManager = Class.forName(MDM_POLICY_MANAGER_CLASS);

            // Passing null as the parameter types asks for the no-argument getVersion.
            final Method getVersionMethod = mdmPolicyManager.getMethod("getVersion", null);
            if (getVersionMethod != null) {
                detectedMdm = versionToMdm(mdmPolicyManager, getVersionMethod);
            }
        } catch (final NoSuchMethodException e) {
            // Without getVersion the MDM generation is told apart by the VpnProfile class
            detectedMdm = detectMdmFromVpnProfile();
        } catch (final Exception e) {//NOSONAR
            // Lands here for a failed class load, an invocation error or a non-Integer result, and
            // the method then returns INCOMPATIBLE. A NoSuchMethodException from versionToMdm's
            // constructor lookup is caught by the branch above instead.
            LOG.warn("Failed detecting primary MDM", e);
        }

        return detectedMdm;
    }

    private DeviceModel2 resolveMdm(final boolean assumeMdmEnabled) {
        // Checking for the class first means a device without it gets INCOMPATIBLE without going
        // through the reflective probe.
        final DeviceModel2 detectedMdm = classExists(MDM_POLICY_MANAGER_CLASS) ? detectMdmFromVersion() : DeviceModel2.INCOMPATIBLE;

        if (assumeMdmEnabled) {
            // With MDM assumed enabled, any detected generation becomes GALMERIO_PS; only
            // INCOMPATIBLE falls back to the model tied to the running SDK level.
            return DeviceModel2.INCOMPATIBLE == detectedMdm ? AndroidVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation() :
                    DeviceModel2.GALMERIO_PS;
        } else {
            return detectedMdm;
        }
    }

    private static DeviceModel2 versionToMdm(final Class<?> mdmPolicyManager, final Method getVersionMethod)
            throws InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        // Builds an instance through the public no-argument constructor and calls getVersion on
        // it. For example, 3 gives GALMERIO_MDM3, while 2, 1 or 0 give GALMERIO_MDM2. A null
        // result fails on unboxing, and the caller treats that as INCOMPATIBLE.
        return ((Integer) getVersionMethod.invoke(mdmPolicyManager.getConstructor(null).newInstance(), null) > 2)
                ? DeviceModel2.GALMERIO_MDM3 : DeviceModel2.GALMERIO_MDM2;

    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean assumeMdmEnabled) {
        // The supported set comes from the single resolved model.
        return resolveMdm(assumeMdmEnabled).listSupportedMdms();
    }

    @Override
    public boolean isDetected(final boolean assumeMdmEnabled) {
        if (debuggable) {
            // Debuggable builds defer to the base class check on the policy manager class.
            return isEnabledForPackage(assumeMdmEnabled, MDM_POLICY_MANAGER_CLASS);
        } else {
            // Other builds need at least one of the two Galmerio packages installed, and the
            // policy class must also load.
            return (packageChecker.isPackageInstalled(GALMERIO_REMOTECTRL_PACKAGE) || packageChecker.isPackageInstalled(GALMERIO_DEVICE_PACKAGE))
                    && classExists(MDM_POLICY_MANAGER_CLASS);
        }
    }

    @Override
    public boolean isEnabled(final boolean assumeMdmActive) {
        // Only the remote control package counts here; the device package alone does not make the
        // MDM enabled.
        return assumeMdmActive || packageChecker.isPackageInstalled(GALMERIO_REMOTECTRL_PACKAGE);
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean assumeMdmEnabled) {
        // Always exactly one model, which may be INCOMPATIBLE.
        return EnumSet.of(resolveMdm(assumeMdmEnabled));
    }

    /**
     * Fixes the vendor to GALMERIO; the protected constructor lets subclasses pass another vendor.
     */
    public GalmerioMdmDetector2(final Context context) {
        // Sets up the same state as the protected constructor, with the vendor fixed.
        super(context, Vendor2.GALMERIO);
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        packageChecker = new AfwPackageChecker(context.getPackageName(),
                new PackageInfoProvider(context.getPackageManager(), context.getPackageName()),
                new PermissionChecker(context));
    }
}
