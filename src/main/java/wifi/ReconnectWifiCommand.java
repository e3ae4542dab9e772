/*
 * Script command "wifireconnect" that logs its arguments without otherwise using them, asks
 * WifiProxyUpdater to reconnect Wi-Fi, and returns OK once that call returns.
 */
package wifi;

import app.script.CommandRunner;
import app.script.ScriptResult;

import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconnectWifiCommand implements CommandRunner {
    public static final String COMMAND_NAME = "wifireconnect";

    private static final Logger LOG = LoggerFactory.getLogger(ReconnectWifiCommand.class);
    private final WifiProxyUpdater service;

    @Inject
    public ReconnectWifiCommand(WifiProxyUpdater service) {
        this.service = service;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        LOG.debug("begin - arguments: {}", Arrays.toString(arguments));

        // The reconnect returns nothing that is checked, so the command reports OK whatever the
        // reconnect achieved.
        service.reconnectWifi();

        LOG.debug("end - OK");

        return ScriptResult.OK;
    }
}
