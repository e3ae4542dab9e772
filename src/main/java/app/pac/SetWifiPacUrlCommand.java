package app.pac;

import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.StringUtils;

import wifi.ProxySettings3;
import wifi.WifiProxyUpdater;

/**
 * Sets a Wi-Fi network's proxy to a proxy auto-config script, as setwifiproxy sets a host and port.
 * <p/>
 *
 * setwifipacurl access_point_id pac_url
 */
public class SetWifiPacUrlCommand implements CommandRunner {
    private static final int ARGS = 2;
    private static final Logger logger = LoggerFactory.getLogger(SetWifiPacUrlCommand.class);

    private final WifiProxyUpdater proxyConfigurator;

    @Inject
    SetWifiPacUrlCommand(WifiProxyUpdater proxyConfigurator) {
        this.proxyConfigurator = proxyConfigurator;
    }

    @Override
    public ScriptResult execute(String[] args) {
        logger.debug("begin - arguments: {}", Arrays.toString(args));
        if (args.length < ARGS || StringUtils.isBlank(args[0]) || StringUtils.isBlank(args[1])) {
            logger.warn("setwifipacurl needs an access point id and a PAC URL");
            return ScriptResult.FAILED;
        }
        proxyConfigurator.applyProxyForSsid(args[0], ProxySettings3.createFromPacUrl(args[1]));
        logger.debug("end - OK");
        return ScriptResult.OK;
    }
}
