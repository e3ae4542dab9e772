/*
 * Script command that switches the firewall proxy on or off from its first argument. The integer 1
 * enables it, any other integer disables it, and a missing or non-integer argument fails. The flag
 * goes to FirewallPolicyApplier.setFirewallEnabled, which applies it to the currently selected
 * rule set.
 */
package firewall;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.ParseUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetFirewallProxyStateCommand implements CommandRunner {

    public static final String proxyStateCommandName = "setfirewallproxystate";

    private static final int ENABLED_VALUE = 1;

    private static final Logger logger = LoggerFactory.getLogger(SetFirewallProxyStateCommand.class);

    private final FirewallPolicyApplier firewallPolicyApplier;

    @Inject
    public SetFirewallProxyStateCommand(FirewallPolicyApplier firewallPolicyApplier) {
        this.firewallPolicyApplier = firewallPolicyApplier;
    }

    /**
     * For example, "1" gives true, "0" or "2" gives false, and "yes" gives absent; arguments after
     * the first are ignored.
     */
    private static Optional<Boolean> parseEnabledFlag(String[] args) {
        if (args.length < 1) {
            logger.warn("- not enough arguments to execute command");
            return Optional.absent();
        }

        Optional<Integer> value = ParseUtils.parseInt(args[0]);
        if (!value.isPresent()) {
            logger.warn("- port argument should be integer");
            return Optional.absent();
        }

        int flag = value.get();
        return Optional.of(flag == ENABLED_VALUE);
    }

    @Override
    public ScriptResult execute(String[] args) {
        logger.debug("- begin - arguments: {}", Arrays.toString(args));

        Optional<Boolean> enabledFlag = parseEnabledFlag(args);
        if (!enabledFlag.isPresent()) {
            return ScriptResult.FAILED;
        }

        // The result reflects only that the task was queued, not whether the proxy state actually
        // changed.
        if (firewallPolicyApplier.setFirewallEnabled(enabledFlag.get())) {
            logger.debug("- end - OK");
            return ScriptResult.OK;
        }

        logger.warn("Failed looking up firewall manager ..");
        return ScriptResult.FAILED;
    }

}
