/*
 * Pushes the hotspot configuration through Knox WifiPolicy.setWifiApSetting() instead of the
 * Android WifiConfiguration path. The security string comes from whichever
 * SamsungWifiApSettingConvertor is bound. When the macro-expanded SSID is empty, it sets a fixed
 * default SSID with a random password. Status changes and logging still go through the inherited
 * DefaultWifiApProcessor code.
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import app.macro.MacroExpander;

import app.util2.Password;
import app.util2.StringUtils;

import net.quaritor.mobicontrol.reporting.FeatureReportService;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.WifiApController;

import wifi.WifiController;

public class SamsungWifiApProcessor extends DefaultWifiApProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungWifiApProcessor.class);
    /**
     * Used in place of the stored SSID whenever the expanded SSID is empty.
     */
    private static final String DEFAULT_SSID = "AndroidAP";
    /**
     * Length of the random password generated for the default configuration.
     */
    private static final int DEFAULT_PASSWORD_LENGTH = 8;

    private final WifiPolicy wifiPolicy;
    private final SamsungWifiApSettingConvertor samsungWifiApSettingConvertor;

    @Inject
    public SamsungWifiApProcessor(Context context, WifiApStorage wifiApStorage, WifiApSecurityConverter converter,
                                  MacroExpander replacer, EventLogger journal, FeatureReportService reportService,
                                  WifiPolicy wifiPolicy, SamsungWifiApSettingConvertor samsungWifiApSettingConvertor,
                                  WifiController wifiController, WifiApController wifiApManager) {
        super(context, wifiApStorage, converter, replacer, journal, reportService, wifiController, wifiApManager);
        this.wifiPolicy = wifiPolicy;
        this.samsungWifiApSettingConvertor = samsungWifiApSettingConvertor;
    }

    @Override
    boolean doSetWifiApConfiguration(WifiApConfiguration config) {
        final String ssid = getSsid(config);
        // The test applies to the SSID after macro expansion, so a stored SSID that expands to an
        // empty string also falls back to the defaults.
        if (StringUtils.isEmpty(ssid)) {
            // set default wifi ap parameters
            LOGGER.debug("empty SSID provided. use default configuration");
            // This branch ignores the stored security type and password. A new random 8-character
            // password is generated on each call and is neither stored nor returned.
            return wifiPolicy.setWifiApSetting(DEFAULT_SSID,
                    samsungWifiApSettingConvertor.getDefaultWifiPolicySecurityType(), StringUtils.randomString(DEFAULT_PASSWORD_LENGTH));
        }

        final Password password = config.getPassword();
        // A missing password is passed to WifiPolicy as null.
        final String passwordStr = password != null ? new String(password.getChars()) : null;
        return wifiPolicy.setWifiApSetting(getSsid(config),
                samsungWifiApSettingConvertor.getWifiPolicySecurityType(config.getSecurityType()), passwordStr);
    }
}
