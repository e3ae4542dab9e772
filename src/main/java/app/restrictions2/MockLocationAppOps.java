/*
 * Turns mock-location access on or off for apps through AppOpsManager's OP_MOCK_LOCATION. The read
 * and the write both start from getPackagesForOps for that single op, so only packages the system
 * already lists for it are inspected or changed. Each write first resolves the package's uid
 * through PackageManager and then sets the mode.
 */
package app.restrictions2;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.MockLocationSetting;

public class MockLocationAppOps implements MockLocationSetting {

    private static final Logger LOG = LoggerFactory.getLogger(MockLocationAppOps.class);

    private final AppOpsManager appOpsManager;
    private final PackageManager packageManager;

    @Inject
    public MockLocationAppOps(Context context, PackageManager packageManager) {
        appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        this.packageManager = packageManager;
    }

    /**
     * A package that cannot be found is logged and skipped, so one missing app does not stop the
     * loop in setMockLocationsEnabled.
     */
    private void setMockLocationMode(String packageName, int mode) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            appOpsManager.setMode(AppOpsManager.OP_MOCK_LOCATION, applicationInfo.uid, packageName, mode);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("Exception thrown", e);
        }
    }

    /**
     * Returns an empty list when the system gives null, meaning no packages are reported for the
     * op.
     */
    private List<String> getMockLocationPackages() {
        List<AppOpsManager.PackageOps> packageOpsList = appOpsManager.getPackagesForOps(new int[]{AppOpsManager.OP_MOCK_LOCATION});
        if (packageOpsList == null) {
            return new ArrayList<>();
        }
        List<String> packageNames = new ArrayList<>(packageOpsList.size());
        for (AppOpsManager.PackageOps packageOps : packageOpsList) {
            packageNames.add(packageOps.getPackageName());
        }
        return packageNames;
    }

    /**
     * Returns true as soon as any listed package has a mode other than MODE_ERRORED; with no
     * packages listed, the result is false. Only one op was requested, so the first entry of
     * getOps() is the mock-location entry.
     */
    @Override
    public boolean isMockLocationsEnabled() {
        List<AppOpsManager.PackageOps> packageOpsList = appOpsManager.getPackagesForOps(new int[]{AppOpsManager.OP_MOCK_LOCATION});
        if (packageOpsList != null) {
            for (AppOpsManager.PackageOps packageOps : packageOpsList) {
                AppOpsManager.OpEntry opEntry = packageOps.getOps().get(0);
                if (opEntry.getMode() != AppOpsManager.MODE_ERRORED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies MODE_ALLOWED or MODE_ERRORED, the same two modes that isMockLocationsEnabled checks
     * against. For example, false with two listed packages sets both to MODE_ERRORED.
     */
    @Override
    public void setMockLocationsEnabled(boolean enabled) {
        List<String> mockLocationPackages = getMockLocationPackages();
        for (String packageName : mockLocationPackages) {
            setMockLocationMode(packageName, enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        }
    }
}
