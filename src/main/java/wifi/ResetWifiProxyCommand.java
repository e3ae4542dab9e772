/*
 * Script command "resetwifiproxy" that takes an access point ID as its first argument and applies
 * empty proxy settings for it through WifiProxyUpdater; any further arguments are ignored.
 */
package wifi;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.StringUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetWifiProxyCommand implements CommandRunner {
    public static final String COMMAND_NAME = "resetwifiproxy";

    private static final int MIN_ARGUMENTS = 1;
    private static final Logger LOG = LoggerFactory.getLogger(ResetWifiProxyCommand.class);
    private final WifiProxyUpdater service;

    @Inject
    public ResetWifiProxyCommand(WifiProxyUpdater service) {
        this.service = service;
    }

    @Override
    public ScriptResult execute(String[] args) {
        LOG.debug("begin - arguments: {}", Arrays.toString(args));

        // A missing first argument, and below an empty one, fail the command before the updater is
        // called.
        if (args.length < MIN_ARGUMENTS) {
            LOG.warn("not enough arguments to execute command");
            return ScriptResult.FAILED;
        }

        String accessPointId = args[0];

        if (StringUtils.isEmpty(accessPointId)) {
            LOG.warn("access point ID argument can't be empty");
            return ScriptResult.FAILED;
        }

        // Applies the empty form, with host "" and port 0, for which ProxySettings3.isEmpty is
        // true.
        service.applyProxyForSsid(accessPointId, ProxySettings3.empty());

        LOG.debug("end - OK");

        return ScriptResult.OK;
    }
}
