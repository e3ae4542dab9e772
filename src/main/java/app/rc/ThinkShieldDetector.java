/*
 * Detects Motorola ThinkShield support and keeps a process-wide flag for RC enabled through it.
 * The version check builds the Motorola enterprise manager by reflection, reads its ThinkShield
 * version, and compares the version with dots removed against a minimum. The package check scans
 * installed applications for the Moto config package. All state is static; the flag starts false
 * and RcApiSelector sets it to true when it picks virtual display for ThinkShield.
 */
package app.rc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.text.Regex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThinkShieldDetector {
    public static final ThinkShieldDetector INSTANCE;

    private static final Logger LOG;
    private static final int MIN_THINKSHIELD_VERSION = 1201000;
    private static final String MOTO_MANAGER_CLASS = "com.motorola.android.enterprise.MotoExtEnterpriseManager";
    private static final String MOTO_CONFIG_PACKAGE = "com.motorola.oemconfig.rel";
    private static final long FLAG_NONE = 0L;
    /**
     * Static, so one value is shared by all callers for the life of the process.
     */
    private static AtomicBoolean rcAccessibilityEnabled;


    static
    {
        INSTANCE = new ThinkShieldDetector();
        Logger logger = LoggerFactory.getLogger(ThinkShieldDetector.class);
        LOG = logger;
        rcAccessibilityEnabled = new AtomicBoolean(false);
    }

    private ThinkShieldDetector() {
    }


    public static final boolean hasThinkShield(Context context) {
        return INSTANCE.hasSupportedVersion(context);
    }

    @SuppressLint({"NewApi"})
    public static final boolean hasMotoConfigPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // ApplicationInfoFlags.of exists only from API 33; with the lint check suppressed, callers
        // carry the responsibility for the level check.
        PackageManager.ApplicationInfoFlags of = PackageManager.ApplicationInfoFlags.of(FLAG_NONE);
        List<ApplicationInfo> packages = pm.getInstalledApplications(of);
        if (packages != null && packages.isEmpty()) {
            return false;
        }
        for (ApplicationInfo pkg : packages) {
            if (MOTO_CONFIG_PACKAGE.equals(pkg.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isRcEnabled() {
        return rcAccessibilityEnabled.get();
    }

    public static final void setRcEnabled(boolean enabled) {
        rcAccessibilityEnabled.set(enabled);
    }

    // Reads the ThinkShield version through the Motorola enterprise manager via reflection.
    public final boolean hasSupportedVersion(Context context) {
        try {
            // Any failure, such as the class being absent, a missing method, or errors in
            // construction or invocation, is caught below and reported as unsupported.
            Class enterpriseManager = Class.forName(MOTO_MANAGER_CLASS);
            Method method = enterpriseManager.getMethod("getThinkshieldMobileVersion");
            Object dpm = enterpriseManager.getConstructor(Context.class).newInstance(context);
            Object invoke = null;
            if (method != null) {
                invoke = method.invoke(dpm);
            }
            if (invoke != null) {
                // Only a String result is compared; any other return type counts as unsupported.
                if (invoke instanceof String) {
                    return ThinkShieldDetector.INSTANCE.isVersionAtLeast((String) invoke);
                }
            }
        } catch (Exception e) {
            LOG.info("Getting exception while fetching the thinkShieldMobileVersion");
        }
        return false;
    }

    // The dots are stripped and the remaining digits compared as one number.
    public final boolean isVersionAtLeast(String thinkShieldMobileVersion) {
        // Every literal dot is removed before parsing; for example "1.2.3" becomes "123", which is
        // parsed as the int 123.
        String version = new Regex("\\.").replace(thinkShieldMobileVersion, "");
        LOG.debug("thinkShieldMobileVersion : {}", version);
        try {
            // Non-numeric text, or a number too large for int, throws NumberFormatException, which
            // is logged and gives false.
            if (Integer.parseInt(version) >= MIN_THINKSHIELD_VERSION) {
                return true;
            }
        } catch (NumberFormatException e) {
            LOG.error("NumberFormatException", e);
        }
        return false;
    }

}
