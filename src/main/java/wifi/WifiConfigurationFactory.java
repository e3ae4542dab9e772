/*
 * Converts Android WifiConfiguration objects into WifiNetworkInfo wrappers; subclasses pick the
 * wrapper type through createWrapper.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class WifiConfigurationFactory {
    public List<WifiNetworkInfo> convertConfigurations(List<WifiConfiguration> configurations) {
        if (configurations == null){
            // A null input, which getConfiguredNetworks can return, yields an empty list instead
            // of null.
            return new ArrayList<WifiNetworkInfo>(0);
        }
        List<WifiNetworkInfo> result = new ArrayList<WifiNetworkInfo>(configurations.size());

        // Order and size are kept: three configurations give three wrappers in the same order.
        for (WifiConfiguration configuration : configurations){
            result.add(createWrapper(configuration));
        }
        return result;
    }

    public abstract WifiNetworkInfo createWrapper(WifiConfiguration configuration );
}
