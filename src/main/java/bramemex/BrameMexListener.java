/*
 * Connects message bus events to the connection settings backup. When the device reports ready, it
 * backs up using the current server's address string as the section. An agent wipe clears the
 * whole backup.
 */
package bramemex;

import com.google.inject.Inject;

import app.accounts.DeploymentServer;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.comm.CommClient;

@Subscriber
public class BrameMexListener {
    private final ConnectionSettingsStore settings;
    private final CommClient.Full commManager;

    @Inject
    public BrameMexListener(
            ConnectionSettingsStore connectionSettingsStore, CommClient.Full commManager) {
        this.settings = connectionSettingsStore;
        this.commManager = commManager;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onDeviceReady() {
        DeploymentServer server = commManager.getCurrentServer();
        // With no current server nothing is backed up, because there is no address to record as
        // the backup index.
        if (server != null) {
            settings.startBackup(server.toAddressString());
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        settings.wipe();
    }
}
