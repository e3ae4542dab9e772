package app.restrictions2;

import com.google.inject.Inject;

import lockdown.CollapsePanelService;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * <p>
 * Implements Notification panel feature control using Collapse panel manager.
 */
public class NotificationPanelFeature extends SettingsBooleanFeature {
    private final CollapsePanelService panelManager;
    /**
     * Held in memory only and false on construction. currentFeatureState therefore reports false
     * until setFeatureState runs, including after a restart.
     */
    private boolean enabled;

    @Inject
    public NotificationPanelFeature(CollapsePanelService panelManager, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableNotificationPanel"));
        this.panelManager = panelManager;
    }

    /**
     * Set Notification panel feature state
     */
    @Override
    protected void setFeatureState(final boolean state) throws FeatureControlException {
        // Recorded before the panel service call, so it holds the requested state even if start or
        // stop throws.
        this.enabled = state;
        LogRegistry.register(new LogEntry("DisableNotificationPanel", !state));
        if (this.enabled) {
            this.panelManager.start();
        } else {
            this.panelManager.stop();
        }
    }

    /**
     * Gets Notification Panel feature state.
     *
     * @return {@code false} if Notification Panel is enabled.
     */
    @Override
    public Boolean currentFeatureState() {
        return this.enabled;
    }
}
