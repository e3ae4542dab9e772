/*
 * Sends the device's enrollment flag, server addresses, site name, device name and connection
 * status to CopeService.applyRestrictions each time report is called. The connection status is one
 * of the connected and disconnected strings, and the disconnected value is the one
 * StateApplier.applyState checks for.
 */
package app.cope;

import com.google.inject.Inject;

import afw.cope.CopeService;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.accounts.ServerList;

import communication.ConnectionController;

public class DeviceStateReporter implements ProfileOwnerEventHandler {
    private final CopeService reporter;
    private final ConnectionSettings deviceSettings;
    private final ConnectionController connectionState;
    private final DeployServerManager profileStore;

    @Inject
    public DeviceStateReporter(CopeService reporter, ConnectionSettings deviceSettings,
                                ConnectionController connectionState, DeployServerManager profileStore) {
        this.reporter = reporter;
        this.deviceSettings = deviceSettings;
        this.connectionState = connectionState;
        this.profileStore = profileStore;
    }

    private String[] getProfileNames() {
        // Excluded servers are removed first, so names holds one address string for each remaining
        // server, in list order; an empty list gives a zero-length array.
        ServerList servers = this.profileStore.getAllServers().withoutExcluded();
        String[] names = new String[servers.size()];
        for (int i = 0; i < servers.size(); i++) {
            names[i] = servers.get(i).toAddressString();
        }
        return names;
    }

    @Override // app.cope.ProfileOwnerEventHandler
    public void report() {
        // A missing site name is passed as null, but a missing device name is passed as an empty
        // string.
        this.reporter.applyRestrictions(this.deviceSettings.isEnrolled(), getProfileNames(),
                this.deviceSettings.getSiteName().orNull(), this.deviceSettings.getDeviceName().or(""),
                this.connectionState.isDisconnected() ? "disconnected" : "connected");
    }
}
