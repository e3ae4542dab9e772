/*
 * Script command that switches the Casio Wi-Fi settings feature on or off from a single argument.
 * It reads the current state first, so it only writes when the state would change.
 */
package device.control;

import com.google.inject.Inject;

import app.featuredisable.WifiSettingsCasioFeature;
import app.featurecontrol.FeatureControlException;
import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CasioWifiCommand implements CommandRunner {
    private static final Logger logger = LoggerFactory.getLogger(CasioWifiCommand.class);
    public static final String COMMAND_NAME = "casio_wifi_settings";
    private static final int FEATURE_ON = 1;
    private static final String ON_VALUE = "1";
    private final WifiSettingsCasioFeature featureManager;

    @Inject
    public CasioWifiCommand(WifiSettingsCasioFeature featureManager){
        this.featureManager = featureManager;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // Exactly one argument is accepted; none or several return FAILED without touching the
        // feature.
        if (args.length != 1) {
            logger.error("[FormatVolumeCommand]- Mount path not specified!");
            return ScriptResult.FAILED;
        }
        try {
            // Only the exact string "1" turns the feature on; any other value, such as "0" or
            // "on", turns it off.
            if (ON_VALUE.equals(args[0])) {
                if (!featureManager.currentFeatureState()) {
                    featureManager.setFeatureState(true);
                }
            } else {
                if (featureManager.currentFeatureState()) {
                    featureManager.setFeatureState(false);
                }
            }
        } catch (FeatureControlException e) {
           logger.error("- failed executing command", e);
           return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
