/*
 * Copies a pushed agent state onto local settings, and on the post-startup bus message runs
 * ProfileSetup and then starts the agent session. applyState sets the connection, device name,
 * enrollment, site name and primary server list from the parcel, in that order.
 */
package app.cope;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import afw.cope.CopeAgent;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionType;
import app.accounts.DeploymentServer;
import app.accounts.DeployServerManager;
import app.accounts.ServerList;

import communication.ConnectionController;

@Subscriber
public class StateApplier implements CopeStateHandler {
    private final CopeAgent session;
    private final ProfileSetup profileSetup;
    private final ConnectionController connection;
    private final DeployServerManager profileStore;
    private final ConnectionSettings deviceSettings;

    @Inject
    public StateApplier(CopeAgent session, ProfileSetup profileSetup, ConnectionController connection,
            DeployServerManager profileStore, ConnectionSettings deviceSettings) {
        this.session = session;
        this.profileSetup = profileSetup;
        this.connection = connection;
        this.profileStore = profileStore;
        this.deviceSettings = deviceSettings;
    }

    @Override // app.cope.CopeStateHandler
    public void applyState(CopeAgentStateParcelable state) {
        // Only the exact text disconnected causes a disconnect; any other value, null included,
        // leads to connect.
        if ("disconnected".equals(state.getConnectionState())) {
            this.connection.disconnect();
        } else {
            this.connection.connect();
        }
        String deviceName = state.getDeviceName();
        // The stored device name is kept when the state carries none, whereas enrollment and site
        // name are always overwritten.
        if (deviceName != null) {
            this.deviceSettings.setDeviceName(deviceName);
        }
        this.deviceSettings.setEnrolled(state.isEnrolled());
        this.deviceSettings.setSiteName(state.getSiteName());
        ServerList serverList = ServerList.empty();
        for (String address : state.getServerAddresses()) {
            serverList.add(DeploymentServer.fromAddress(address, 0, false));
        }
        // The primary list is replaced as a whole, so an empty address array leaves no primary
        // servers.
        this.profileStore.saveServers(ConnectionType.PRIMARY, serverList);
    }

    @Override // app.cope.CopeStateHandler
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public void onStartup() {
        // Setup runs first, so its settings and server list are saved before startAgent is called.
        this.profileSetup.setup();
        this.session.startAgent();
    }
}
