/*
 * Final step of RC API selection for Android for Work profiles. The static selectRcApi delegates
 * to the single Factory instance, which applies its rules in a fixed order and returns the first
 * match, or otherwise the caller's fallback.
 */
package app.rc;

import android.content.Context;
import android.os.Build;

import app.policy.ApiConfiguration;
import app.policy.DeviceModel2;
import app.policy.RcApi;
import app.remotecontrol.VersionRangeChecker;
import app.util2.StringUtils;

public final class RcApiSelector {

    public static final Factory FACTORY = new Factory();


    public static final RcApi selectRcApi(ApiConfiguration apiConfiguration, RcApi compatibleRcApi, String version, boolean isRcEligibale, Context context) {
        return FACTORY.select(apiConfiguration, compatibleRcApi, version, isRcEligibale, context);
    }


    public static final class Factory {

        private Factory() {
        }

        public final RcApi select(ApiConfiguration configuration, RcApi rcApi, String dsVersion, boolean isRcEligibale, Context context) {
            // A non-empty server version that VersionRangeChecker accepts turns RC off. This check
            // comes ahead of every other rule, eligibility included.
            if (!StringUtils.isNullOrEmpty(dsVersion) && VersionRangeChecker.isVersionSupported(dsVersion)) {
                return RcApi.NONE;
            }
            if (isRcEligibale) {
                return RcApi.VIRTUAL_DISPLAY;
            }
            // Zebra RC needs EMDK, Android O or later, and an event injection service with a
            // supported server version. With an empty dsVersion, ZebraRcSupport reads the version
            // from its preferences file.
            if (configuration.containsAnyActive(DeviceModel2.ZEBRA_EMDK) && configuration.getPlatformVersion() >= Build.VERSION_CODES.O
                    && ZebraRcSupport.isEventInjectionAvailable(context, dsVersion)) {
                return RcApi.ZEBRA_RC;
            }

            // On TIRAMISU or later, with ThinkShield MDM and the Moto config package, the static
            // RC flag in ThinkShieldDetector is set to true as a side effect before virtual
            // display is returned.
            if (configuration.getPlatformVersion() >= Build.VERSION_CODES.TIRAMISU && configuration.containsAnyActive(DeviceModel2.LENOVO_MOTO_THINK_SHIELD_MDM130) && ThinkShieldDetector.hasMotoConfigPackage(context)) {
                RcApi remote = RcApi.VIRTUAL_DISPLAY;
                ThinkShieldDetector.setRcEnabled(true);
                return remote;
            }
            // Otherwise the caller's fallback comes back unchanged, for example
            // ANDROID_MEDIA_PROJECTION or NONE.
            return rcApi;
        }
    }
}
