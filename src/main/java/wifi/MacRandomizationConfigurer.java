/*
 * Sets a profile's MAC randomization from the settings' disable flag, except on Samsung devices,
 * where the profile is left as it is.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import app.policy.AgentConfiguration;
import app.policy.Vendor2;
import app.wifi.WifiConfigurer;

public final class MacRandomizationConfigurer implements WifiConfigurer {

    /**
     * Value of getDisableMacRandomization that turns randomization off; any other value, such as 0
     * or 2, selects RANDOMIZATION_AUTO.
     */
    private static final int DEFAULT_MODE = 1;
    private final AgentConfiguration agentConfiguration;

    @Inject
    public MacRandomizationConfigurer(AgentConfiguration agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
    }

    @Override
    public void configure(WifiSettings2 settings, WifiConfiguration profile) {
        // The vendor is read from the agent's API configuration on each call; Samsung profiles
        // keep whatever randomization setting they already had.
        if (agentConfiguration.getApiConfiguration().getVendor() != Vendor2.SAMSUNG) {
            if (settings.getDisableMacRandomization() == DEFAULT_MODE) {
                profile.setMacRandomizationSetting(WifiConfiguration.RANDOMIZATION_NONE);
            } else {
                profile.setMacRandomizationSetting(WifiConfiguration.RANDOMIZATION_AUTO);
            }
        }
    }

    public static final class Companion {


        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
