/*
 * Network adder that keeps the inherited behaviour except for scanning.
 */
package wifi;

import android.content.Context;

import com.google.inject.Inject;

import app.wifi.WifiProfileFactory;

public class ProxySupportedWifiPolicy extends WifiNetworkAdder {

    @Inject
    public ProxySupportedWifiPolicy(WifiConfigurationFactory configurationFactory, Context context, WifiProfileFactory profileFactory) {
        super(configurationFactory, context, profileFactory);
    }

    @Override
    public boolean startScan() {
        // Reports success without starting a scan or calling the inherited implementation.
        return true;
    }

}
