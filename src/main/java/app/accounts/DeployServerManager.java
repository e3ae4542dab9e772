/*
 * Stores, loads and orders the deployment servers the agent connects to. Servers live under their
 * ConnectionType's section, with one key group per priority slot and one numbered key per server.
 * readServers reads the same layout that saveServers writes. getAllServers builds the connect list
 * from shuffled primary servers plus an optional backup. saveToBundle and restoreFromBundle copy
 * primary addresses to and from a backup bundle, and every restored server gets priority 0.
 */
package app.accounts;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.Preconditions2;
import app.util2.StringUtils;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import app.backup.BackupStorage;

import bramemex.ConnectionSettingsStore;

import app.util2.BuildConfigConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployServerManager {
    static final String PROD_ENROLL_HOST = "mc-enroll.vendor.example:443";
    static final SettingsKey PRIMARY_DEPLOY_KEY;
    public static final String PDS_PREFIX = "PDS";
    public static final String DEPLOY_SERVICE_NAME = "DeploySvr";
    /**
     * Number of priority slots scanned, numbered 0 to 4.
     */
    private static final int MAX_SERVER_SLOTS = 5;
    private static final String DEV_ENROLL_HOST = "dev-mc-enroll.vendor.example:5497";
    private static final int DEFAULT_INDEX = 0;
    private static final Logger LOG;
    private final BuildConfigConstants environment;
    private final ConnectionSettingsStore agentSettings;
    private final SettingsStorage storage;

    @Inject
    public DeployServerManager(SettingsStorage storage, BuildConfigConstants environment, ConnectionSettingsStore agentSettings) {
        this.environment = environment;
        this.agentSettings = agentSettings;
        Preconditions2.checkNotNullWithMessage(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    private String getEnrollHost() {
        // Debug builds enroll against a development host, and all other builds against the
        // production host.
        if (this.environment.isDebugBuild()) {
            return DEV_ENROLL_HOST;
        } else {
            return PROD_ENROLL_HOST;
        }
    }

    /**
     * Slot 0 maps to "DeploySvr". Any other slot maps to "PDS" plus the slot number and an
     * underscore, so slot 3 gives "PDS3_".
     */
    protected static String sectionKeyFor(int index) {
        final StringBuilder sb = new StringBuilder();
        if (index == 0) {
            sb.append("DeploySvr");
        } else {
            sb.append(String.format("PDS%d_", index));
        }

        return sb.toString();
    }

    public static SettingsKey deployKeyAt(int index) {
      return PRIMARY_DEPLOY_KEY.withIndex(index);
    }

  /**
   * Key of server number serverIndex in priority slot index of the primary section, in the same
   * layout saveServers writes.
   */
  public static SettingsKey keyFor(int index, int serverIndex) {
    return SettingsKey.forSectionAndKey(ConnectionType.PRIMARY.getName(), sectionKeyFor(index)).withIndex(serverIndex);
  }

  // Reads servers slot by slot; a slot without a first server ends the scan.
  private ServerList readServers(ConnectionType type) {
    ServerList result = ServerList.empty();
    for (int index = 0; index < MAX_SERVER_SLOTS; index++) {
      // Server keys are numbered from 1. serverIndex holds the last number read, and
      // nextServerIndex is the number tried next.
      int serverIndex = 0;
      while (true) {
        final String sectionKey = sectionKeyFor(index);
        final SettingsKey key = SettingsKey.forSectionAndKey(type.getName(), sectionKey);
        final int nextServerIndex = serverIndex + 1;
        final String server = storage.getValue(key.withIndex(nextServerIndex)).asString().or("");
        if (StringUtils.isNullOrEmpty(server)) {
          // Example: keys DeploySvr 1, DeploySvr 2 and PDS2_ 1 yield two priority-0 servers. Slot
          // 1 has no first key, so the scan returns before reading PDS2_ 1.
          if (serverIndex == 0) {
            return result;
          }
          // A gap after at least one server ends only this slot, and the scan moves on to the next
          // one.
          break;
        }

        // The slot number becomes the server's priority, and the backup flag comes from the
        // connection type.
        result.add(DeploymentServer.fromAddress(server, index, type.isBackup()));
        serverIndex = nextServerIndex;
      }
    }

    return result;
  }

    public void saveToBundle(BackupStorage bundle) {
      int index = 1;
      // Backup servers are left out. The rest are written in getAllServers order under keys
      // numbered from 1, which restoreFromBundle reads back until a number is missing.
      for (DeploymentServer server : this.getAllServers().withoutExcluded()) {
        final String address = server.toAddressString();
        LOG.debug("[SaveIntoBundle] deploymentServer {}", address);
        bundle.put(PRIMARY_DEPLOY_KEY.withIndex(index).format(), address);
        index++;
      }
    }

    public void clearAll() {
        this.clearSection(ConnectionType.PRIMARY);
        this.clearSection(ConnectionType.BACKUP);
    }

  public void clearSection(ConnectionType type) {
    LOG.warn("Clearing DS {}", type.getName());
    // Every priority slot of this type lives in this one section, so all its servers go at once.
    storage.deleteSection(type.getName());
  }

    public ServerList getAllServers() {
        final ServerList result = ServerList.empty();
        result.addAll(this.readNormalizedServers(ConnectionType.PRIMARY));
        // At most one backup server is added. It comes from the agent settings and is appended
        // last with priority 0.
        final Optional<String> backupServer = this.agentSettings.getBackupIndex();
        if (backupServer.isPresent()) {
          result.add(DeploymentServer.fromAddress(backupServer.get(), 0, true));
        }

        return result;
    }

    public ServerList getDefaultServers() {
        // A stored server name overrides the build-dependent enroll host. The returned list holds
        // exactly one server.
        String host = this.storage.getValue(ConnectionSettingsImpl.SERVER_NAME_KEY).asString().or(this.getEnrollHost());
        final ServerList servers = ServerList.empty();
        servers.add(DeploymentServer.fromAddress(host, 0, false));
        return servers;
    }

    // Keeps the priority order but shuffles the servers within each priority.
    public ServerList readNormalizedServers(ConnectionType type) {
      // Starts at 0, so priority-0 servers join the first group without an empty flush.
      int lastPriority = 0;
      ServerList sortedServers = readServers(type).sorted();
      ServerList sameLevelServers = ServerList.empty();

      ServerList result = ServerList.empty();

      for (DeploymentServer server : sortedServers) {
        // A change of priority flushes the previous group, shuffled, and the current server starts
        // the next group. For example, priorities 0, 0, 1 give the two 0s in random order, then
        // the 1.
        if (server.getPriority() != lastPriority) {
          lastPriority = server.getPriority();
          sameLevelServers.shuffle();
          result.addAll(sameLevelServers);
          sameLevelServers.clear();
        }

        sameLevelServers.add(server);
      }

      // The last group is followed by no priority change, so it is flushed here.
      sameLevelServers.shuffle();
      result.addAll(sameLevelServers);
      return result;
    }

    public boolean hasServers() {
        return !this.getAllServers().isEmpty();
    }

  public void restoreFromBundle(BackupStorage bundle) {
    ServerList restoredServers = ServerList.empty();
    SettingsKey serverKey = PRIMARY_DEPLOY_KEY.withIndex(1);
    int index = 1;
    // Reads consecutive keys from 1 until one is absent. A present but empty entry is logged and
    // skipped without ending the loop.
    for (; bundle.contains(serverKey.format()); serverKey = PRIMARY_DEPLOY_KEY.withIndex(index)) {
      String loadedServerAddress = bundle.getString(serverKey.format());
      if (StringUtils.isNullOrEmpty(loadedServerAddress)) {
        LOG.error("Connection information is missing key [{}]", serverKey.toString());
      } else {
        // All restored servers are primary with priority 0, so any earlier priority slots collapse
        // into slot 0.
        restoredServers.add(DeploymentServer.fromAddress(loadedServerAddress, 0, false));
        LOG.debug("[restoreFromBundle] new server is added [{}]", loadedServerAddress);
      }
      index++;
    }

    // Replaces the whole primary section with what was restored, even when nothing was found.
    saveServers(ConnectionType.PRIMARY, restoredServers);
  }

  public void saveServers(ConnectionType connectionType, ServerList servers) {
    SettingsKey key;
    // The section is wiped first so that keys from a longer earlier list do not remain.
    storage.deleteSection(connectionType.getName());
    int priority = 0;
    // Track the index for the server key within this priority
    int indexWithinPriority = 1;
    // Sorting by priority keeps each slot's servers together. For example, priorities 0, 0, 2
    // produce DeploySvr keys 1 and 2 and PDS2_ key 1.
    for (DeploymentServer server : servers.sorted()) {
      if (priority != server.getPriority()) {
        // Reset index for the new priority
        indexWithinPriority = 1;
        priority = server.getPriority();
      }

      key = SettingsKey.forSectionAndKey(connectionType.getName(), sectionKeyFor(priority)).withIndex(indexWithinPriority);
      storage.setValue(key, StorageValue.of(server.toAddressString()));

      LOG.debug("server[{}]:{} ", indexWithinPriority, connectionType.getName());

      indexWithinPriority++;
    }
  }


  static {
      PRIMARY_DEPLOY_KEY = SettingsKey.forSectionAndKey(ConnectionType.PRIMARY.getName(), "DeploySvr");
      LOG = LoggerFactory.getLogger(DeployServerManager.class);
  }

}
