/*
 * Script command that takes a host and a port, checks them, and asks FirewallPolicyApplier to set
 * the firewall proxy. parseArguments returns null on any bad input, which execute turns into
 * FAILED; otherwise the result follows configureProxy.
 */
package firewall;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.ParseUtils;
import app.util2.StringUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetFirewallProxyCommand implements CommandRunner {

    public static final String proxyCommandName = "setfirewallproxy";

    public static final int HOST_INDEX = 0;
    public static final int PORT_INDEX = 1;
    private static final int MIN_ARGUMENTS = 2;

    private static final Logger logger = LoggerFactory.getLogger(SetFirewallProxyCommand.class);

    private final FirewallPolicyApplier firewallPolicyApplier;

    @Inject
    public SetFirewallProxyCommand(FirewallPolicyApplier firewallPolicyApplier) {
        this.firewallPolicyApplier = firewallPolicyApplier;
    }

    /**
     * Arguments after the second are ignored. For example, ["proxy.local", "8080"] parses, while
     * ["proxy.local", "0"] and ["proxy.local", "x"] fail.
     */
    private static ProxyArguments parseArguments(String[] args) {
        if (args.length < MIN_ARGUMENTS) {
            logger.warn("- not enough arguments to execute command");
            return null;
        }

        ProxyArguments arguments = new ProxyArguments();

        arguments.host = args[HOST_INDEX];
        if (StringUtils.isEmpty(arguments.host)) {
            logger.warn("- host argument can't be empty");
            return null;
        }

        Optional<Integer> value = ParseUtils.parseInt(args[PORT_INDEX]);
        if (!value.isPresent()) {
            logger.warn("- port argument should be integer");
            return null;
        }

        arguments.port = value.get();
        // Only zero and negative ports are rejected; there is no upper bound, so 70000 passes this
        // check.
        if (arguments.port <= 0) {
            logger.error("- port number must be > 0");
            return null;
        }

        return arguments;
    }

    @Override
    public ScriptResult execute(String[] args) {
        logger.debug("- begin - arguments: {}", Arrays.toString(args));

        ProxyArguments parsed = parseArguments(args);
        if (parsed == null) {
            return ScriptResult.FAILED;
        }

        // True here means the proxy task was handed to the pipeline, not that the proxy has been
        // set.
        if (firewallPolicyApplier.configureProxy(parsed.host, parsed.port)) {
            logger.debug("- end - OK");
            return ScriptResult.OK;
        }

        logger.warn("Failed looking up firewall manager ..");
        return ScriptResult.FAILED;
    }

    /**
     * Mutable holder filled only by parseArguments, which returns null instead of a partly filled
     * instance.
     */
    private static class ProxyArguments {
        String host;
        int port;
    }

}
