/*
 * Identifies Motorola Solutions and MSI devices and picks the matching MX level. getSupportedMdms
 * and getDetectedMdms both pass msiDeviceProperty to the inherited detectBrandMdm, and
 * resolveBrandMdm maps a brand value to a model. A value of "1" means MSI, which is supported only
 * when the app is system-signed. Any other value leads to the Motorola path. That path requires
 * system signing and the installed proxy package, then probes IMultiUserManager by reflection for
 * marker methods. The newest marker present sets the MX level.
 */
package app.galmerio;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.function.Predicate2;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.stream.FluentStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotorolaMdmDetector extends BrandMdmDetector {

    /**
     * Compared case-insensitively against msiFlagValue in resolveBrandMdm.
     */
    private static final String msiDeviceProperty = "ro.msi.radio.msi_device";
    private static final String msiFlagValue = "1";
    private static final String proxyPackage = "com.motorolasolutions.emdk.proxyframework";
    /**
     * Public so other code can refer to the class probed by every MX check.
     */
    public static final String MULTI_USER_MANAGER_CLASS = "com.motorolasolutions.emdk.multiuser.IMultiUserManager";

    private static final Logger LOG = LoggerFactory.getLogger(MotorolaMdmDetector.class);

    public MotorolaMdmDetector(final Context context) {
        // Passing the application context keeps a short-lived context such as an Activity from
        // being retained by the detector.
        super(Vendor2.MOTOROLA, proxyPackage, context.getApplicationContext());
    }

    private static Predicate2<DeviceModel2> compatibleFilter() {
        return new Predicate2<DeviceModel2>() {
            @Override
            public Boolean invoke(final DeviceModel2 model) {
                // Only INCOMPATIBLE is filtered out. Any other model, including NONE, would count
                // as a match.
                return model != DeviceModel2.INCOMPATIBLE;
            }
        };
    }

    private static boolean hasMethod(final String className, final String methodName, final Class... parameterTypes) {
        LOG.debug("{}.{}", className, methodName);
        try {
            // getMethod finds only public methods, including inherited ones, and needs an exact
            // parameter-type match. Each probe here calls it with no parameter types.
            Class.forName(className).getMethod(methodName, parameterTypes);
            LOG.debug("{}.{} - detected!", className, methodName);
            return true;
        } catch (final ClassNotFoundException cnfe) {
            // Both expected failures return false. Any other exception, such as a
            // SecurityException or a class initialization error, propagates to the caller.
            LOG.debug("{}.{} - failed! - no class found", className, methodName);
            return false;
        } catch (final NoSuchMethodException nsme) {
            LOG.debug("{}.{} - failed! - no method found", className, methodName);
            return false;
        }
    }

    protected static DeviceModel2 detectMotorolaMdm() {
        // All five probes run eagerly as arguments before findFirst. The first compatible result
        // in newest-to-oldest order wins. For example, a class with getActiveUser and
        // enableDataSeparation but none of the later markers gives MOTOROLA_MX12. If nothing
        // matches, including when the class is absent, the result is INCOMPATIBLE.
        return FluentStream.of(detectMx321(), detectMx134(), detectMx12(), detectMx11(), detectMx10()).findFirst(compatibleFilter()).or(DeviceModel2.INCOMPATIBLE);
    }

    private static DeviceModel2 detectMx10() {
        // getActiveUser
        if (hasMethod(MULTI_USER_MANAGER_CLASS, "getActiveUser")) {
            // The oldest marker, so it is chosen only when none of the newer four methods exist.
            return DeviceModel2.MOTOROLA_MX10;
        }

        return DeviceModel2.INCOMPATIBLE;
    }

    private static DeviceModel2 detectMx11() {
        // getServerCredentials
        if (hasMethod(MULTI_USER_MANAGER_CLASS, "getServerCredentials")) {
            return DeviceModel2.MOTOROLA_MX11;
        }

        return DeviceModel2.INCOMPATIBLE;
    }

    private static DeviceModel2 detectMx12() {
        // enableDataSeparation
        if (hasMethod(MULTI_USER_MANAGER_CLASS, "enableDataSeparation")) {
            return DeviceModel2.MOTOROLA_MX12;
        }

        return DeviceModel2.INCOMPATIBLE;
    }

    private static DeviceModel2 detectMx134() {
        // closeActiveUserApplications
        if (hasMethod(MULTI_USER_MANAGER_CLASS, "closeActiveUserApplications")) {
            return DeviceModel2.MOTOROLA_MX134;
        }
        return DeviceModel2.INCOMPATIBLE;
    }

    private static DeviceModel2 detectMx321() {
        // getAdbDebugMode
        if (hasMethod(MULTI_USER_MANAGER_CLASS, "getAdbDebugMode")) {
            // The newest marker, which takes precedence over every older one.
            return DeviceModel2.MOTOROLA_MX321;
        }

        return DeviceModel2.INCOMPATIBLE;
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        // The supported set follows whatever model detectBrandMdm resolves for the current device.
        return detectBrandMdm(systemSigned, msiDeviceProperty).listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        return EnumSet.of(detectBrandMdm(systemSigned, msiDeviceProperty));
    }

    @Override
    protected DeviceModel2 resolveBrandMdm(boolean systemSigned, String value) {
        // equalsIgnoreCase returns false for a null value, so a missing value falls through to the
        // Motorola branch.
        if (msiFlagValue.equalsIgnoreCase(value)) {
            LOG.debug("Device is MSI brand. Are we system-signed? {}", systemSigned);
            // On MSI, an app that is not system-signed gets INCOMPATIBLE, with no reflection
            // probes.
            return systemSigned ? DeviceModel2.MSI_PLUS : DeviceModel2.INCOMPATIBLE;
        } else {
            LOG.debug("Device is Motorola brand");
            return detectMotorola(systemSigned);
        }
    }

    protected DeviceModel2 detectMotorola(boolean systemSigned) {
        // The reflection probes run only after both system signing and the brand package check
        // pass.
        if (systemSigned && isBrandPackageInstalled()) {
            return detectMotorolaMdm();
        } else {
            return DeviceModel2.INCOMPATIBLE;
        }
    }
}
