/*
 * Wi-Fi tethering restriction built on TetheringFeature under DisableWifiTethering. apply2 reacts
 * to P2P or tether-state events while the restriction is on. removeTetherInterface shuts the
 * access point through the subclass when WifiApController reports it enabled with a configuration,
 * then lets the manager untether. setFeatureState logs, does nothing further when no WifiManager
 * is available, and turns runtime failures into FeatureControlException.
 */
package app.tethering;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.netinfo.WifiApController;
import app.settings.SettingsStorage;
import app.util2.Preconditions2;

/**
 * Implements Wi-Fi tethering restrictions.
 */
public abstract class WifiTetheringFeature extends TetheringFeature {
    protected final TetheringManager tetheringManager3;
    protected final WifiApController wifiApController;
    protected final WifiManager wifiManager;
    protected ConnectivityManager connectivityManager;
    /**
     * Set by removeTetherInterface just before disableWifiTethering is called, so subclasses can
     * read it there; it keeps the last value afterwards.
     */
    protected WifiConfiguration wifiConfiguration;

    WifiTetheringFeature(Context context,
                         SettingsStorage settings,
                         TetheringManager deviceTetheringManager,
                         TetheringStateListener tetheringListener,
                         WifiApController wifiApController) {
        super(settings, "DisableWifiTethering", deviceTetheringManager, tetheringListener);
        // WifiManager comes from the application context, while ConnectivityManager comes from the
        // context as given and must be non-null, which the check below enforces.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        tetheringManager3 = deviceTetheringManager;
        this.wifiApController = wifiApController;
        Preconditions2.checkNotNullWithMessage(connectivityManager, "connectivityManager parameter can't be null.");
    }

    @Override
    public void apply2(final TetheringStatus status) throws FeatureControlException {
        // Wi-Fi P2P being enabled is enough to act, even without a tether state change.
        if (canTether() && (status.isWifiP2pEnabled() || status.isTetherStateChanged())) {
            removeTetherInterface();
        }
    }

    /**
     * Removes tethering ability from existing tethered interfaces.
     */
    @Override
    protected void removeTetherInterface() {
        // Nothing happens without a WifiManager or when no tetherable expressions exist.
        if (wifiManager != null && tetheringManager3.isTetheringActive()) {
            if (wifiApController.isWifiApEnabled()) {
                wifiConfiguration = wifiApController.getWifiApConfiguration();
                // A null configuration skips disabling, but the manager's untether check below
                // still runs.
                if (wifiConfiguration != null) {
                    logger.info("Disabling WiFi AP {config={}} ..", wifiConfiguration);
                    disableWifiTethering();
                }
            }
            // The base untether runs only when the manager reports no tethered interface matching
            // its expressions.
            if (tetheringManager3.isTetheringStopped()) {
                super.removeTetherInterface();
            }
        }
    }

    /**
     * Disables Wi-Fi tethering ability.
     */
    protected abstract void disableWifiTethering();

    protected String featureName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureControlException {
        try {
            LogRegistry.register(new LogEntry("DisableWifiTethering", !isEnabled));
            // Without a WifiManager the state is neither stored nor reported to the listener.
            if (wifiManager != null) {
                super.setFeatureState(isEnabled);
            }
        } catch (RuntimeException e) {
            // Wrapping gives callers a single checked exception type for runtime failures raised
            // by the platform calls.
            throw new FeatureControlException(e);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(WifiTetheringFeature.class);
}
