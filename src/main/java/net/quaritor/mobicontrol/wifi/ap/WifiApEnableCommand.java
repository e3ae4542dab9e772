/*
 * Script command registered as "wifiapenable" that turns its first argument into an on/off flag
 * for WifiApProcessor.setWifiApStatus(). Only the exact string "1" enables the hotspot; "0",
 * "true", " 1" and every other value disable it. Arguments after the first are ignored, and the
 * boolean result maps to OK or FAILED.
 */
package net.quaritor.mobicontrol.wifi.ap;

import app.script.CommandRunner;
import app.script.ScriptResult;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A script command for enabling or disable Wifi Ap.
 * It delegates its execution to the {@link WifiApProcessor#setWifiApStatus(boolean)}.
 *
 */
public class WifiApEnableCommand implements CommandRunner {
    static final String NAME = "wifiapenable";
    private static final String ENABLE = "1";
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiApEnableCommand.class);

    private final WifiApProcessor wifiApProcessor;

    @Inject
    public WifiApEnableCommand(final WifiApProcessor wifiApProcessor) {
        this.wifiApProcessor = wifiApProcessor;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        // An empty argument array fails at once, without touching the hotspot or Wi-Fi.
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("No parameters specified");
            return ScriptResult.FAILED;
        }
        // For example, args {"1"} enables and returns OK if the processor reports success; args
        // {"on"} disables the hotspot.
        return wifiApProcessor.setWifiApStatus(ENABLE.equals(args[0])) ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
