/*
 * Records the server version reported to the agent, both in settings and in ServerVersionStore. It
 * broadcasts a server-upgraded message on the bus when that version counts as newer. On request it
 * also clears the primary deploy server section and the stored client version.
 */
package app.accounts;

import app.remotecontrol.ServerVersionStore;

import javax.inject.Inject;

import app.setup.VersionComparator;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import app.messagebus.MessageBus;

public class ServerUpgradeHelper {

    static final SettingsKey DEVICE_VERSION_KEY = SettingsKey.of("Device", "DSVer");

    private final DeployServerManager serverSettings;
    private final SettingsStorage settingsStore;
    private final ServerVersionStore clientSettings;
    private final MessageBus broadcaster;

    @Inject
    public ServerUpgradeHelper(DeployServerManager serverSettings, SettingsStorage settingsStore, ServerVersionStore clientSettings, MessageBus broadcaster) {
        this.serverSettings = serverSettings;
        this.settingsStore = settingsStore;
        this.clientSettings = clientSettings;
        this.broadcaster = broadcaster;
    }

    private void notifyServerUpgraded(){
        broadcaster.send("net.quaritor.mobicontrol.SERVER_UPGRADED");
    }

    void activatePrimary(){
        serverSettings.clearSection(ConnectionType.PRIMARY);
    }

    void resetClient(){
        clientSettings.clearServerVersion();
    }

    /**
     * Stores the new version before comparing, so the caller must read the old version first and
     * pass it in. The broadcast is sent only when VersionComparator.isNewerVersion(current,
     * server) holds.
     */
    void updateVersion(String currentVersion, String serverVersion) {
        settingsStore.put(ServerUpgradeHelper.DEVICE_VERSION_KEY, StorageValue.of(serverVersion));

        clientSettings.setServerVersion(serverVersion);

        if (VersionComparator.isNewerVersion(currentVersion, serverVersion)) {
            notifyServerUpgraded();
        }
    }

}
