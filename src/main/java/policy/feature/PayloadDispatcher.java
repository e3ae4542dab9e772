/*
 * Turns a feature name string into a FeatureType and asks FeatureReportService to clean up pending
 * reports for that type. The static map is built once when the class loads and is shared by every
 * instance. dispatch reads the map and hands any match to the injected reporter; unknown names are
 * ignored without logging.
 */
package policy.feature;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.inject.Inject;

import net.quaritor.mobicontrol.reporting.FeatureReportService;

public class PayloadDispatcher {
    /**
     * Keys are FeatureNames constants matched exactly and case-sensitively. Several keys may share
     * a value, but a repeated key makes build() throw and the class fail to initialize.
     */
    static final Map<String, FeatureType> payloadTypesByKey = ImmutableMap.<String, FeatureType>builder()
      .put(FeatureNames.AUTH, FeatureType.AUTHENTICATION)
      .put(FeatureNames.WIFI, FeatureType.WIFI)
      .put(FeatureNames.XEAS, FeatureType.EXCHANGE)
      .put(FeatureNames.EMAIL_CONFIG, FeatureType.EXCHANGE)
      .put(FeatureNames.APN, FeatureType.APN)
      .put(FeatureNames.VPN, FeatureType.VPN)
      .put(FeatureNames.KIOSK, FeatureType.LOCKDOWN)
      .put(FeatureNames.CALL_BLOCKING, FeatureType.PHONE_CALL_POLICY)
      .put(FeatureNames.ADV_SEC, FeatureType.OUT_OF_CONTACT)
      .put(FeatureNames.PRC_LIST, FeatureType.APP_RUN_CONTROL)
      .put(FeatureNames.ANTIVIRUS, FeatureType.ANTIVIRUS)
      .put(FeatureNames.URL_BLACKLIST, FeatureType.WEB_FILTER)
      .put(FeatureNames.WEB_CLIPS, FeatureType.WEB_CLIP)
      .put(FeatureNames.DEVICE_FEATURE, FeatureType.DEVICE_FEATURE_CONTROL)
      .put(FeatureNames.ST_ENC, FeatureType.ENCRYPTION)
      .put(FeatureNames.WIFI_AP, FeatureType.HOTSPOT)
      .put(FeatureNames.FIREWALL, FeatureType.FIREWALL)
      .put(FeatureNames.CHROME_PROXY, FeatureType.CHROME_PROXY)
      .put(FeatureNames.LOCK_TASKS, FeatureType.LOCK_TASKS)
      .put(FeatureNames.GLOBAL_PROXY, FeatureType.GLOBAL_PROXY)
      .put(FeatureNames.FRP, FeatureType.FACTORY_RESET_PROTECTION)
      .put(FeatureNames.SYSTEM_UPDATE_POLICY, FeatureType.SYSTEM_UPDATE_POLICY)
      .put(FeatureNames.BROWSER, FeatureType.BROWSER)
      .put(FeatureNames.WALLPAPER, FeatureType.WALLPAPER)
      .put(FeatureNames.WORK_PROFILE_COMPLIANCE, FeatureType.WORK_PROFILE_COMPLIANCE)
      .put(FeatureNames.PERSONAL_PLAY_POLICY, FeatureType.COPE_PERSONAL_PLAY_POLICY)
      .put(FeatureNames.SSO, FeatureType.SSO)
      .put(FeatureNames.SCHED_SEC, FeatureType.TASK_SCHEDULER)
      .put(FeatureNames.WEB_BOOKMARK, FeatureType.WEB_BOOKMARK)
      .put(FeatureNames.SSO_MICROSOFT, FeatureType.MICROSOFT_SSO)
      .put(FeatureNames.SSO_ZENVOVO, FeatureType.ZENVOVO_SSO)
      .put(FeatureNames.CREDENTIAL_MANAGEMENT, FeatureType.CREDENTIAL_MANAGEMENT)
      .build();
    private final FeatureReportService reporter;

    @Inject
    public PayloadDispatcher(final FeatureReportService reporter) {
        this.reporter = reporter;
    }

    public void dispatch(final String key) {
        // ImmutableMap.get returns null for a missing or null key, so such a key gives an absent
        // Optional and no call. For example, "Kiosk" cleans up LOCKDOWN, while "kiosk" does
        // nothing.
        final Optional<FeatureType> maybeFeatureType =
                Optional.fromNullable(payloadTypesByKey.get(key));
        if (maybeFeatureType.isPresent()) {
            reporter.cleanupPending(maybeFeatureType.get());
        }
    }
}
