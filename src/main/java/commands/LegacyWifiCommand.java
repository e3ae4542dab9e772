/*
 * Handles the deprecated __setwifi script command. ReportArgsParser turns the script arguments
 * into a KeyValueStore, and WiFiProcessor applies it. A FeatureException from either step is
 * logged and yields FAILED; otherwise the result is OK.
 */
package commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.wifi.WiFiProcessor;

import app.feature.FeatureException;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.KeyValueStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @deprecated Wi-Fi execution command.
 */
@Deprecated
public class LegacyWifiCommand implements CommandRunner {
    public static final String WIFI_SETTINGS_COMMAND = "__setwifi";

    private static final Logger LOG = LoggerFactory.getLogger(LegacyWifiCommand.class);

    private final WiFiProcessor wifiProcessor;

    @Inject
    public LegacyWifiCommand(final WiFiProcessor wifiProcessor) {
        this.wifiProcessor = wifiProcessor;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        try {
            // All arguments go to the parser unchanged, and this command makes no count check of
            // its own.
            final KeyValueStore settings = ReportArgsParser.parseReport(args);

            wifiProcessor.applyWithReporting(settings);

            return ScriptResult.OK;
        } catch (FeatureException e) {
            LOG.error("- failed applying wifi processor", e);

            return ScriptResult.FAILED;
        }
    }
}
