/*
 * Chooses the Point Mobile model from the vendor SDK's version: the SDK is reached by reflection,
 * its version string is parsed on dots, and version 3.2.1 maps to POINTMOBILE_MDM321. Any version
 * that does not match falls back to the model that the Android SDK level maps to.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import device.control.AndroidVersion;
import app.version.SyveTroAppInfo;

public class PointMobileMdmDetector extends BaseMdmDetector {
    /**
     * Together these form version 3.2.1, the only SDK version with a model of its own.
     */
    private static final int VERSION_MAJOR = 3;
    private static final int VERSION_MINOR = 2;
    private static final int VERSION_PATCH = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(PointMobileMdmDetector.class);

    public PointMobileMdmDetector(Context context) {
        super(context, Vendor2.POINTMOBILE);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean isRunningOnStub) {
        DeviceModel2 detectedMdm = detectPointMobileMdm();
        return detectedMdm.listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean isRunningOnStub) {
        return EnumSet.of(detectPointMobileMdm());
    }

    protected DeviceModel2 detectPointMobileMdm() {
        String platformVersion = readSdkVersion();
        SyveTroAppInfo version = SyveTroAppInfo.parse(platformVersion, "\\.");
        if (version.matches(SyveTroAppInfo.of(VERSION_MAJOR, VERSION_MINOR, VERSION_PATCH))) {
            return DeviceModel2.POINTMOBILE_MDM321;
        }
        return AndroidVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation();
    }

    protected String readSdkVersion() {
        String sdkVersion = "";
        try {
            // Passing false loads the class without running its static initialiser until a method
            // is invoked.
            Class<?> clazz = Class.forName("device.sdk.Information", false, PointMobileMdmDetector.class.getClassLoader());
            Object instance = null;
            // getDeclaredMethod plus setAccessible also reaches a non-public getInstance; invoking
            // it with the null instance requires that method to be static.
            Method method = clazz.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            instance = method.invoke(instance);

            Method sdkVersionMethod = clazz.getMethod("getSDKVersion");
            // getSDKVersion is looked up with getMethod, so it must be public, and its result is
            // cast to String.
            sdkVersion = (String) sdkVersionMethod.invoke(instance);

            LOGGER.debug("Pointmobile SDK version {}", sdkVersion);
        } catch (final ClassNotFoundException e) {
            LOGGER.error("Information class not found!!", e);
        } catch (final NoSuchMethodException e) {
            LOGGER.error("Method not found!!", e);
        } catch (final IllegalAccessException e) {
            LOGGER.error("illegal access exception!!", e);
        } catch (final InvocationTargetException e) {
            LOGGER.error("invocation target exception!!", e);
        }
        return sdkVersion;
    }
}
