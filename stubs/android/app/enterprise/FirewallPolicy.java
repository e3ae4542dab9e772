// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Rules added here are kept in the order given and listed back; none starts set. */
public class FirewallPolicy {

    private final List<String> rules = new CopyOnWriteArrayList<>();

    public boolean addIptablesAllowRules(List<String> allowRules) {
        rules.addAll(allowRules);
        return true;
    }

    public boolean addIptablesDenyRules(List<String> denyRules) {
        rules.addAll(denyRules);
        return true;
    }

    public boolean addIptablesRerouteRules(List<String> rerouteRules) {
        rules.addAll(rerouteRules);
        return true;
    }

    public List<String> getIptablesRules() {
        return new ArrayList<>(rules);
    }

    public boolean removeIptablesRules() {
        rules.clear();
        return true;
    }

    /** Switching the rules and the proxy on or off is the platform's firewall's work: accepted and not kept. */
    public boolean setIptablesOption(boolean enable) {
        return true;
    }

    public boolean setIptablesProxyOption(boolean enable) {
        return true;
    }

    public boolean setIptablesProxyRules(String host, String port) {
        return true;
    }
}
