package app.vpn.script;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.vpn.VpnProfileConfigurator;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command "setalwaysonvpn &lt;profile&gt; [&lt;DNS domain&gt; &lt;DNS server&gt;]": locks the device's
 * traffic to the installed VPN profile of that name. Given a DNS domain and an IPv4 DNS server,
 * it first stores them with the profile.
 */
public class AlwaysOnScriptCommand implements CommandRunner {
    public static final String NAME = "setalwaysonvpn";

    private static final Logger LOG = LoggerFactory.getLogger(AlwaysOnScriptCommand.class);
    private static final int PROFILE_INDEX = 0;
    private static final int DNS_DOMAIN_INDEX = 1;
    private static final int DNS_SERVER_INDEX = 2;
    private static final int ARGUMENTS_WITH_ADDRESS = 3;

    private final VpnProfileConfigurator configurator;

    @Inject
    public AlwaysOnScriptCommand(VpnProfileConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length != 1 && arguments.length != ARGUMENTS_WITH_ADDRESS) {
            LOG.error("Usage: {} <profile> [<DNS domain> <DNS server>], got {}", NAME, Arrays.toString(arguments));
            return ScriptResult.FAILED;
        }
        String profileName = arguments[PROFILE_INDEX];
        if (arguments.length == ARGUMENTS_WITH_ADDRESS
                && !configurator.configureProfileAddress(profileName, arguments[DNS_DOMAIN_INDEX], arguments[DNS_SERVER_INDEX])) {
            return ScriptResult.FAILED;
        }
        return configurator.applyAlwaysOnProfile(profileName) ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
