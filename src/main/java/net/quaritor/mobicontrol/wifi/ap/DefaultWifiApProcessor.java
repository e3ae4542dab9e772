/*
 * Pushes a stored Wi-Fi hotspot configuration to the device and turns the hotspot on or off.
 * apply() reads the configuration from storage and converts it into an Android WifiConfiguration,
 * expanding macros in the SSID. It hands the result to the WifiApController and then logs and
 * journals a "configured" message whether or not that worked. setWifiApStatus() turns station
 * Wi-Fi off before enabling the hotspot and turns it back on after disabling it. Subclasses change
 * how the configuration or the status reaches the device by overriding doSetWifiApConfiguration()
 * and isHandleWifiApStatus().
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import app.feature.FeatureException;

import com.google.inject.Inject;

import app.macro.MacroExpander;

import strings.CoreStrings;

import app.util2.Password;

import policy.feature.FeatureType;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.WifiApController;

import wifi.WifiController;

public class DefaultWifiApProcessor extends ReportingFeature implements WifiApProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultWifiApProcessor.class);
    /**
     * Upper bound in milliseconds on how long disableWifi() waits for Wi-Fi to report off: 10
     * seconds.
     */
    private static final long WIFI_TURN_OFF_DELAY = 10000;
    /**
     * Poll period in milliseconds; with the 10000 ms bound, Wi-Fi state is checked at most about
     * 100 times.
     */
    private static final long WIFI_TURN_OFF_DELAY_INTERVAL = 100;


    private final Context context;
    private final WifiApStorage storage;
    private final MacroExpander macroReplacer;
    private final WifiApSecurityConverter converter;
    private final EventLogger journal;
    private final WifiController wifiController;
    private final WifiApController wifiApManager;

    @Inject
    DefaultWifiApProcessor(final Context context, final WifiApStorage storage, final WifiApSecurityConverter converter,
                           final MacroExpander replacer, final EventLogger journal,
                           final FeatureReportService reportService, final WifiController wifiController, final WifiApController wifiApManager) {
        // The same storage goes to the reporting superclass and is kept here for reading the
        // configuration.
        super(reportService, storage);

        this.context = context;
        this.storage = storage;
        this.macroReplacer = replacer;
        this.converter = converter;
        this.journal = journal;
        this.wifiController  = wifiController;
        this.wifiApManager = wifiApManager;
    }

    /**
     * Requests Wi-Fi off, then polls isWifiOn() until it reports off or the deadline passes, and
     * returns in both cases without telling the caller which one happened; an interrupt during a
     * sleep is logged and polling goes on until the deadline.
     */
    private void disableWifi() {
        // The deadline is fixed before the off request, so the 10 s budget also covers the time
        // the request itself takes.
        final long deadline = System.currentTimeMillis() + WIFI_TURN_OFF_DELAY;

        wifiController.setWifiEnabled2(false);

        while (wifiController.isWifiOn() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(WIFI_TURN_OFF_DELAY_INTERVAL);
            } catch (InterruptedException ex) {
                LOGGER.error("wait lock interrupted while disabling wifi", ex);
            }
        }
    }

    @Override
    public void apply() throws FeatureException {
        // Read once and reused in the finally block, so the log message describes the same
        // configuration that was applied.
        final WifiApConfiguration wifiApConfig = storage.getWifiApConfiguration();

        try {
            // A false result and any exception both end as FeatureException; the exception thrown
            // here is itself caught just below and wrapped in a second FeatureException with the
            // same message.
            if (!doSetWifiApConfiguration(wifiApConfig)) {
                throw new FeatureException("Failed to apply Wifi Ap configuration");
            }
        } catch (final Exception e) {
            throw new FeatureException("Failed to apply Wifi Ap configuration", e);
        } finally {
            // Runs on success and on failure alike, so the "configured" message reaches both the
            // logger and the journal even when applying threw; the SSID variant is chosen only
            // when hasSsid() is true.
            final String logMessage = wifiApConfig.hasSsid()
                    ? context.getString(CoreStrings.WIFI_AP_CONFIGURED_WITH_SSID, wifiApConfig.getSsid())
                    : context.getString(CoreStrings.WIFI_AP_CONFIGURED);

            LOGGER.info(logMessage);
            journal.logInfo(logMessage);
        }
    }

    /**
     * Empty: a rollback leaves the hotspot configuration on the device as it was applied.
     */
    @Override
    public void rollback() throws FeatureException {
    }

    /**
     * Empty as well: wiping does not touch the hotspot configuration.
     */
    @Override
    public void wipe() throws FeatureException {
    }

    /**
     * Convert our internal {@link WifiApConfiguration} to Android's own
     * {@link WifiConfiguration}.
     *
     * @return the converted {@link WifiConfiguration}.
     */
    WifiConfiguration convertConfiguration(final WifiApConfiguration conf) {
        // A fresh native configuration gets the macro-expanded SSID and the key management bit
        // that the converter maps from the security type.
        final WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = getSsid(conf);
        final WifiApSecurityType securityType = conf.getSecurityType();
        wifiConfig.allowedKeyManagement.set(converter.convertApSecurityToNative(securityType));
        // For NO_SECURITY only the SSID and key management are set; for any other type the open
        // auth algorithm is added and the password's characters become the pre-shared key, or null
        // when no password is stored.
        if (WifiApSecurityType.NO_SECURITY != securityType) {
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            final Password password = conf.getPassword();
            wifiConfig.preSharedKey = password != null ? new String(password.getChars()) : null;
        }
        return wifiConfig;
    }

    /**
     * <p>
     * Actually set the Wifi AP configuration on the device.
     * </p>
     *
     * @param config Wifi AP Configuration to set.
     * @return <code>true</code> if succeeded, <code>false</code> otherwise.
     */
    boolean doSetWifiApConfiguration(final WifiApConfiguration config) {
        final WifiConfiguration nativeWifiConfig = convertConfiguration(config);
        // The controller's result is returned unchanged, so apply() fails exactly when the
        // controller returns false or throws.
        return wifiApManager.setWifiApConfiguration(nativeWifiConfig);
    }

    /**
     * Get application context.
     *
     * @return Application Context.
     */
    Context getContext() {
        return this.context;
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.HOTSPOT;
    }

    /**
     * Get SSID after expanding macros.
     *
     * @param config configuration
     * @return SSID after all variables are expanded
     */
    String getSsid(final WifiApConfiguration config) {
        // Macros are expanded on every call, so each caller gets the value the expander produces
        // at that moment.
        return macroReplacer.expand(config.getSsid());
    }


    /**
     * Handle Wifi AP status (e.g. enable it or disable it).
     *
     * @param status the status to set.
     * @return <code>true</code> if succeeded, <code>false</code> otherwise.
     */
    boolean isHandleWifiApStatus(final boolean status) {
        // Storage is read again on each status change, so enabling uses the most recently stored
        // configuration rather than one cached by apply().
        return wifiApManager.setWifiApEnabled(convertConfiguration(storage.getWifiApConfiguration()), status);
    }

    @Override
    public boolean isWifiApEnabled() {
        return wifiApManager.isWifiApEnabled();
    }

    @Override
    public boolean setWifiApStatus(final boolean status) {
        // For true, Wi-Fi is first turned off, waiting up to 10 s, and then the hotspot is
        // enabled; for false, the hotspot is disabled and the finally block turns Wi-Fi back on
        // even if disabling returned false or threw.
        try {
            if (status) {
                disableWifi();
            }
            return isHandleWifiApStatus(status);
        } finally {
            if (!status) {
                wifiController.setWifiEnabled2(true);
            }
        }
    }
}
