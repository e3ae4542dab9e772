/*
 * Listens on the message bus for three subscribed actions, a license becoming ready, device admin
 * being enabled and an agent upgrade, and on each one asks WiFiProcessor to force-reapply the
 * Wi-Fi policies. It acts only while device admin is active, and a boolean setting in the Wifi
 * section can switch the reapply off.
 */
package wifi;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.wifi.WiFiProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.samsung.license.READY"),
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED")
})
public class WifiPolicyReapplier implements MessageReceiver {
    private static final Logger logger = LoggerFactory.getLogger(WifiPolicyReapplier.class);
    // A missing value reads as false, so reapplying is on by default.
    static final SettingsKey disableSamsungFixKey = SettingsKey.of("Wifi", "DisableSamsungManagedWifiFix");
    private final WiFiProcessor wifiProcessor;
    private final DeviceAdministrationManager adminManager;
    private final SettingsStorage storage;

    @Inject
    public WifiPolicyReapplier(WiFiProcessor wifiProcessor, DeviceAdministrationManager adminManager, SettingsStorage storage) {
        this.wifiProcessor = wifiProcessor;
        this.adminManager = adminManager;
        this.storage = storage;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        if (adminManager.isAdminActive()) {
            boolean disableSamsungFix = this.storage.getValue(disableSamsungFixKey).asBoolean().or(Boolean.FALSE);
            logger.debug("[{}] Re-applying Wi-Fi policies {}", message.getAction(), disableSamsungFix ? " was disable by setting" : "");
            if (!disableSamsungFix) {
                reapplyWifiSettings();
            }
        } else {
            logger.warn("No device admin active, cannot reapply Wi-Fi settings");
        }
    }

    private void reapplyWifiSettings() {
        wifiProcessor.onForceReapply();
    }
}
