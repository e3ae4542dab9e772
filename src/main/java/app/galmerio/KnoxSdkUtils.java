/*
 * Static helpers that read Samsung enterprise versioning: the Knox API level through the Knox SDK,
 * and the older enterprise SDK version through reflection. Both report failure with a sentinel
 * value (-1 or null) instead of an exception. KnoxApiLevelDetector turns either sentinel into an
 * INCOMPATIBLE result.
 */
package app.galmerio;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KnoxSdkUtils {

    public static final int INVALID_API_LEVEL = -1;
    private static final Logger LOG = LoggerFactory.getLogger(KnoxSdkUtils.class);

    private KnoxSdkUtils() {

    }

    /**
     * Only NoSuchMethodError is caught, and on that error the result is INVALID_API_LEVEL. The
     * instance returned by getInstance is not kept.
     */
    public static int getApiLevel(Context context) {
        try {
            EnterpriseDeviceManager.getInstance(context);
            return EnterpriseDeviceManager.getAPILevel();
        } catch (NoSuchMethodError e) {
            LOG.warn("Could not get Knox API level. Assuming Knox is not supported", e);
            return INVALID_API_LEVEL;
        }
    }

    /**
     * Returns null when the class, method or constructor is missing, when construction or
     * invocation fails with one of the listed checked exceptions, or when the version object is
     * null. Any other exception propagates to the caller.
     */
    public static String getEnterpriseSdkVersion(Context context) {
        try {
            Class<?> edmClass = Class.forName("android.app.enterprise.EnterpriseDeviceManager");
            Method getterVersionMethod = edmClass.getMethod("getEnterpriseSdkVer");
            if (getterVersionMethod != null) {
                Constructor<?> ctor = edmClass.getConstructor(Context.class);

                Object edmObj = ctor.newInstance(context);
                Object version = getterVersionMethod.invoke(edmObj);
                return version != null ? version.toString() : null;
            }
        } catch (InvocationTargetException |
                InstantiationException |
                NoSuchMethodException |
                ClassNotFoundException |
                IllegalAccessException ignored) {
        }
        return null;
    }
}
