/*
 * Script command that sets a saved network's proxy to a host and port. execute parses the
 * arguments into instance fields, then passes them to WifiProxyUpdater.applyProxyForSsid with a
 * ProxySettings3 built with or without an exclusion list. A parse error returns FAILED. Once
 * parsing passes, OK is returned without looking at the update's outcome.
 */
package wifi;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.DeviceOperationException;
import app.util2.ParseUtils;
import app.util2.StringUtils;

/**
 * Sets Wi-Fi proxy.
 * <p/>
 *
 * setwifiproxy  access_point_id host port [exclusion_list]
 *
 */
public class SetWifiProxyCommand implements CommandRunner {
    public static final String WIFI_PROXY_COMMAND = "setwifiproxy";
    /**
     * Both limits are 3: three arguments are required, the argument at index MAX_ARGS is read as
     * the exclusion list, and any beyond it are ignored.
     */
    private static final int MIN_ARGS = 3;
    private static final int MAX_ARGS = 3;

    private static final Logger logger = LoggerFactory.getLogger(SetWifiProxyCommand.class);

    private final WifiProxyUpdater proxyConfigurator;

    /**
     * These fields hold the last parsed values and carry them from parseArguments to execute.
     */
    private String accessPointId;

    private String host;
    private int port;

    @Inject
    SetWifiProxyCommand(WifiProxyUpdater proxyConfigurator) {
        this.proxyConfigurator = proxyConfigurator;
    }

    private void parseArguments(String[] args) throws DeviceOperationException {
        if (args.length < MIN_ARGS) {
            throw new DeviceOperationException("not enough arguments to execute command");
        }

        accessPointId = args[0];
        if (StringUtils.isBlank(accessPointId)) {
            throw new DeviceOperationException("access point ID argument can't be empty");
        }

        host = args[1];
        if (StringUtils.isBlank(host)) {
            throw new DeviceOperationException("host argument can't be empty");
        }

        // The port is any integer ParseUtils accepts, with no range check here. "8080" gives 8080,
        // while "80a" gives absent and fails the command.
        final Optional<Integer> value = ParseUtils.parseInt(args[2]);
        if (!value.isPresent()) {
            throw new DeviceOperationException("port argument should be integer");
        }
        port = value.get();
    }

    private void applyProxy(String[] args, String accessPointId, String host, int port) {
        // For args Office, proxy.local, 8080, *.local, the exclusion list is "*.local".
        if (args.length > MAX_ARGS) {
            final String exclusionList = args[MAX_ARGS];
            proxyConfigurator.applyProxyForSsid(accessPointId, ProxySettings3.createWithExclusions(host, port, exclusionList));
        } else {
            proxyConfigurator.applyProxyForSsid(accessPointId, ProxySettings3.create(host, port));
        }
    }

    @Override
    public ScriptResult execute(String[] args) {
        logger.debug("begin - arguments: {}", Arrays.toString(args));

        try {
            parseArguments(args);
        } catch (DeviceOperationException e) {
            logger.warn(e.getMessage());
            return ScriptResult.FAILED;
        }

        // The proxy is applied only after every argument check passes.
        applyProxy(args, accessPointId, host, port);

        logger.debug("end - OK");
        return ScriptResult.OK;
    }
}
