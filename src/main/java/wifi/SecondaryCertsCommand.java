/*
 * Script command set_secondary_certs: it looks up the stored Wi-Fi settings entry by SSID, saves
 * the second argument as that entry's secondary CA certificates, then calls terminate on the
 * __setwifi script through a ScriptService. Arguments are positional: arguments[0] is the SSID and
 * arguments[1] is the certificate JSON.
 */
package wifi;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ScriptService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecondaryCertsCommand implements CommandRunner {

    public static final Companion Companion = new Companion();
    public static final String COMMAND_NAME = "set_secondary_certs";
    /**
     * With fewer than two arguments the command fails before storage is touched; arguments past
     * the second are ignored.
     */
    private static final int MIN_ARGS = 2;
    private static final String SCRIPT_NAME = "__setwifi";
    private static final Logger logger = LoggerFactory.getLogger(SecondaryCertsCommand.class);
    private final Provider<ScriptService> scriptExecutorProvider;
    private final WifiSettingsStore wifiSettingsStorage;

    @Inject
    public SecondaryCertsCommand(WifiSettingsStore wifiSettingsStorage, Provider<ScriptService> scriptExecutorProvider) {
        this.wifiSettingsStorage = wifiSettingsStorage;
        this.scriptExecutorProvider = scriptExecutorProvider;
    }

    /**
     * Gets a ScriptService from the provider on each call and calls terminate with SCRIPT_NAME.
     */
    private void runWifiScript() {
        scriptExecutorProvider.get().terminate(SCRIPT_NAME);
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < MIN_ARGS) {
            logger.error(getUsage());
            return ScriptResult.FAILED;
        }
        String ssid = arguments[0];
        int index = wifiSettingsStorage.findSsidIndex(ssid);
        logger.debug("Index of SSID [{}] is [{}]", ssid, Integer.valueOf(index));
        // Any negative index counts as not found; for example, -1 returns FAILED and changes
        // nothing.
        if (index >= 0) {
            // Storage is updated before the script call, so the certificate value stays saved even
            // if terminate throws.
            wifiSettingsStorage.setSecondaryCaCerts(index, arguments[1]);
            runWifiScript();
            return ScriptResult.OK;
        }
        logger.error("SSID not found, provide correct wifi ssid");
        return ScriptResult.FAILED;
    }

    private String getUsage() {
        return "[set_secondary_certs] command expects at least two parameters: wifissid <ssid string>  certs <jsonArray with issuer and sr.no.> ";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
