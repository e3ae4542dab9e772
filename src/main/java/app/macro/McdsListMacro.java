/*
 * Expands %mcdslist% to a semicolon-separated list of host:port pairs for the deployment servers
 * the manager returns. Each pair appears once, in the order it is first seen.
 */
package app.macro;

import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

/**
 * The list of configured deployment servers
 */
class McdsListMacro extends BaseMacro {
    private final DeployServerManager mcdsProvider;

    @Inject
    public McdsListMacro(final DeployServerManager mcdsProvider) {
        super("mcdslist");
        this.mcdsProvider = mcdsProvider;
    }

    @Override
    public String getValue() {
        ServerList servers = mcdsProvider.getAllServers();
        StringBuilder buf = new StringBuilder();
        Set<String> seen = new HashSet<>();
        for (DeploymentServer server : servers) {
            String s = server.getHost() + ":" + server.getPort();
            // Skips an entry that is already listed.
            if (seen.add(s)) {
                // The separator goes only between entries. For example, servers a:80, b:90 and
                // a:80 give "a:80;b:90", and an empty server list gives an empty string.
                if (buf.length() > 0) {
                    buf.append(';');
                }
                buf.append(s);
            }
        }
        return buf.toString();
    }
}
