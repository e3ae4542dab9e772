// Stand-in for the battery optimization policy of the agent's enterprise plug-in from MDM 2.2 on (the plug-in, a
// separate platform-signed app): enable puts a package back under battery optimization, disable exempts it, through
// the plug-in's service client.
package app.policy;

import com.google.inject.Inject;

import app.mdm.MdmServiceClient;
import error.wrapper.AuthenticationFailure;

public class BatteryOptimizationPolicy {
    private final MdmServiceClient client;

    @Inject
    public BatteryOptimizationPolicy(MdmServiceClient client) {
        this.client = client;
    }

    public boolean enable(String packageName) throws AuthenticationFailure {
        return client.setBatteryOptimizationExempt(packageName, false);
    }

    public boolean disable(String packageName) throws AuthenticationFailure {
        return client.setBatteryOptimizationExempt(packageName, true);
    }
}
