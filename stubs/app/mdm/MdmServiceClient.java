// Stand-in for the client of the agent's enterprise plug-in service from MDM 2.2 on (the plug-in, a separate
// platform-signed app): it keeps the packages that the plug-in exempts from battery optimization, in memory.
package app.mdm;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MdmServiceClient {
    private final Set<String> batteryOptimizationExempt = ConcurrentHashMap.newKeySet();

    public MdmServiceClient(Context context) {
    }

    public boolean setBatteryOptimizationExempt(String packageName, boolean exempt) {
        if (exempt) {
            batteryOptimizationExempt.add(packageName);
        } else {
            batteryOptimizationExempt.remove(packageName);
        }
        return true;
    }

    public boolean isBatteryOptimizationExempt(String packageName) {
        return batteryOptimizationExempt.contains(packageName);
    }
}
