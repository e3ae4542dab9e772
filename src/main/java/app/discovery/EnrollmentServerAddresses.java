/*
 * Supplies enrollment server addresses from two sources: the deployment servers known to the
 * server manager, and indexed entries under the Connection section of settings storage. Each call
 * builds a fresh LinkedList, so callers may change the result without touching either source.
 */
package app.discovery;

import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.StringUtils;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/** Source of valid enrollment server addresses. */
public final class EnrollmentServerAddresses implements ServerAddressSource {

    private final DeployServerManager deploymentServers;
    private final SettingsStorage storage;

    @Inject
    public EnrollmentServerAddresses(final DeployServerManager deploymentServerStorage,
                                     final SettingsStorage storage) {
        this.deploymentServers = deploymentServerStorage;
        this.storage = storage;
    }

    @Override
    public List<String> getServerAddresses() {
        final List<String> serverAddresses = new LinkedList<>();
        ServerList serverList = this.deploymentServers.getAllServers().withoutExcluded();
        if (!serverList.isEmpty()) {
            for (DeploymentServer dpServer : serverList.sorted()) {
                // Excluded servers are dropped first and the rest are taken in sorted order, each
                // host getting a fixed ":443" suffix, so host "a" becomes "a:443".
                serverAddresses.add(dpServer.getHost() + ":443");
            }
        }

        return serverAddresses;
    }

    @Override
    public List<String> getConfiguredServers() {
        final List<String> serverAddresses = new LinkedList<>();

        final SettingsKey key = SettingsKey.forSectionAndKey("Connection", "McEnrollmentSvr");
        // Indexes start at 1 because counter is incremented before its first read.
        int counter = 0;
        while (true) {
            counter++;
            // Reading stops at the first missing, empty or blank value, so with entries 1="a",
            // 2="b", 3=" ", 4="c" the result is ["a", "b"] and entry 4 is never read.
            CharSequence serverName = this.storage.getValue(key.withIndex(counter)).getString().orNull();
            /* Stop at the first empty, null or blank value */
            if (serverName == null || serverName.length() == 0)
                break;
            else if (StringUtils.isBlank(serverName))
                break;
            serverAddresses.add(serverName.toString());
        }

        return serverAddresses;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final String SECTION_NAME = "McEnrollmentSvr";
    public static final String PORT_SUFFIX = ":443";
    public static final Companion COMPANION = new Companion();
}
