/*
 * Puts the device into a fixed starting configuration, and StateApplier.onStartup calls it just
 * before the agent session starts. setup marks the agent ready and the configuration received,
 * turns on auto-connect and connects. It then sets enrollment to false, sets the site name to the
 * DEVICE_NAME text and replaces the primary server list with a single fixed address.
 */
package app.cope;

import com.google.inject.Inject;

import app.kickoff.EnrollmentStatus;

import app.agent.EnrollmentManager;

import communication.ConnectionController;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionType;
import app.accounts.DeploymentServer;
import app.accounts.DeployServerManager;
import app.accounts.ServerList;

public class ProfileSetup {
    private static final boolean EXTRA_FLAG_OFF = false;
    private static final boolean EXTRA_FLAG_ON = true;
    private static final boolean REPORT_CONNECTION = true;
    private static final String DEVICE_NAME = "Device Name";
    private final EnrollmentStatus agent;
    private final EnrollmentManager deviceMode;
    private final ConnectionController connection;
    private final DeployServerManager profileStore;
    private final ConnectionSettings deviceSettings;

    @Inject
    public ProfileSetup(EnrollmentStatus agent, EnrollmentManager deviceMode, ConnectionController connection, DeployServerManager profileStore, ConnectionSettings deviceSettings) {
        this.agent = agent;
        this.deviceMode = deviceMode;
        this.connection = connection;
        this.profileStore = profileStore;
        this.deviceSettings = deviceSettings;
    }

    void setup() {
        this.agent.onDeviceReady();
        this.deviceMode.setConfigReceived(true);
        this.connection.setAutoConnect(true);
        this.connection.connect();
        this.deviceSettings.setEnrolled(false);
        this.deviceSettings.setSiteName(DEVICE_NAME);
        ServerList servers = ServerList.empty();
        // Saving replaces any earlier primary servers, and a later applyState call overwrites this
        // list with the addresses from the pushed state.
        servers.add(DeploymentServer.fromAddress("http://cope.profile", 0, false));
        this.profileStore.saveServers(ConnectionType.PRIMARY, servers);
    }
}
