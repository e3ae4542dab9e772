/*
 * Converts between the local SnapAppInfo record and the Snap connector types: app info to
 * SnapAppDetails and back, and stored lockdown web view settings to WebViewSettings. The lockdown
 * manager uses the single shared instance to build payloads for the Snap service and to turn
 * service replies into local records. Connector fields that the input does not carry are filled
 * with constant values.
 */
package app.snap;

import lockdown.LockdownWebViewSettings;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.lockdown.WebViewSettings;

public final class AppInfoMapper {
    /**
     * Holds no state, so one shared instance serves all callers; the private constructor keeps it
     * the only one.
     */
    public static final AppInfoMapper INSTANCE = new AppInfoMapper();

    private AppInfoMapper() {
    }

    /**
     * Copies the eight SnapAppInfo fields in constructor order. A null appInfo throws
     * NullPointerException at the first getter, and the boolean and final arguments are always
     * false and null.
     */
    public final SnapAppDetails toSnapAppDetails(SnapAppInfo appInfo) {
        // mask 256 keeps the default value of the last flag
        return new SnapAppDetails(
                appInfo.getAppGuidValue(),
                appInfo.getTenantIdValue(),
                appInfo.getInstanceIdValue(),
                appInfo.getRequiredMinimumSnapAgentVersionValue(),
                appInfo.getAppVersionIdValue(),
                appInfo.getAppNameValue(),
                appInfo.getAppTypeIdValue(),
                appInfo.getAppVersionNameValue(),
                false,
                256,
                null
        );
    }

    /**
     * Reads only the eight fields that SnapAppInfo has, so any other SnapAppDetails data is not
     * kept.
     */
    public final SnapAppInfo toAppInfo(SnapAppDetails snapAppDetails) {
        return new SnapAppInfo(
                snapAppDetails.getGuid(),
                snapAppDetails.getTenant(),
                snapAppDetails.getInstance(),
                snapAppDetails.getMinimumSnapAgentVersion(),
                snapAppDetails.getAppVersionId(),
                snapAppDetails.getAppName(),
                snapAppDetails.getAppTypeId(),
                snapAppDetails.getAppVersionName()
        );
    }

    /**
     * Copies eleven settings from the stored lockdown settings; the five booleans after them are
     * always false and the last argument is null, whatever the input holds.
     */
    public final WebViewSettings toWebViewSettings(LockdownWebViewSettings lockdownWebViewSettings) {
        // mask 63488 keeps the default values of the last five flags
        return new WebViewSettings(
                lockdownWebViewSettings.getSaveFormData(),
                lockdownWebViewSettings.getLocationEnabled(),
                lockdownWebViewSettings.getCacheModeValue(),
                lockdownWebViewSettings.getJScriptEnabled(),
                lockdownWebViewSettings.getNeedInitialFocus(),
                lockdownWebViewSettings.getDomStorageEnabled(),
                lockdownWebViewSettings.getZoomEnabled(),
                lockdownWebViewSettings.getBuiltInZoomEnabled(),
                lockdownWebViewSettings.getWideViewEnabled(),
                lockdownWebViewSettings.getJScriptNewWindowEnabled(),
                lockdownWebViewSettings.getAllowDownload(),
                false,
                false,
                false,
                false,
                false,
                63488,
                null
                );
    }
}
