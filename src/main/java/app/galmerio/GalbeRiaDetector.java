/*
 * Detects the LG vendor interface reached through the class named by galbeRiaPackage and maps its
 * version to a device model. The version comes from reflection: the static getInstance is invoked,
 * then getMDMVersion is invoked on the returned object. LgVersionParser turns that string into an
 * LG model. When the parser finds no match, the model associated with the running SDK level is
 * used instead. Detection itself is the base class's package check for the same name.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import device.control.AndroidVersion;

import com.google.common.base.Optional;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalbeRiaDetector extends BaseMdmDetector {

    private static final Logger LOG = LoggerFactory.getLogger(GalbeRiaDetector.class);
    /**
     * One name serves two roles: Class.forName loads it as a class, and isEnabledForPackage
     * receives it as a package name.
     */
    private static final String galbeRiaPackage = "com.lge.mdm.GALBERIAManager";

    public GalbeRiaDetector(final Context context) {
        super(context, Vendor2.LG);
    }

    private static DeviceModel2 detectGalbeRia() {
        final String versionString = readGalbeRiaVersion();

        // A new parser is created per call. Both getSupportedMdms and getDetectedMdms rerun the
        // reflective read each time.
        final Optional<DeviceModel2> model = new LgVersionParser().parseVersion(versionString);
        if (model.isPresent()) {
            return model.get();
        } else {
            // Used whenever the parser returns absent, including after a failed read has produced
            // an empty string.
            return AndroidVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation();
        }
    }

    private static String readGalbeRiaVersion() {
        try {
            final Class<?> mdmManagerClass = Class.forName(galbeRiaPackage);
            final Method getInstanceMethod = mdmManagerClass.getDeclaredMethod("getInstance");
            // getDeclaredMethod finds getInstance even if it is not public, and setAccessible lets
            // it be invoked. The null receiver works only because getInstance is called as a
            // static method.
            getInstanceMethod.setAccessible(true);
            final Object mdmManager = getInstanceMethod.invoke(null);
            final Method mdmVersionMethod = mdmManagerClass.getMethod("getMDMVersion");
            // getMethod finds only public methods, including inherited ones. The result is cast to
            // String. A ClassCastException or other runtime exception is not among the caught
            // types and propagates to the caller.
            return (String) mdmVersionMethod.invoke(mdmManager);
        } catch (final ClassNotFoundException e) {
            LOG.error("Exception", e);
        } catch (final NoSuchMethodException e) {
            LOG.error("Exception", e);
        } catch (final InvocationTargetException e) {
            LOG.error("Exception", e);
        } catch (final IllegalAccessException e) {
            LOG.error("Exception", e);
        }
        // Reached only after one of the four caught exceptions has been logged.
        return "";
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return detectGalbeRia().listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean systemSigned) {
        // The base class decides enablement for this name and systemSigned. The version read plays
        // no part in detection.
        return isEnabledForPackage(systemSigned, galbeRiaPackage);
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        return EnumSet.of(detectGalbeRia());
    }
}
