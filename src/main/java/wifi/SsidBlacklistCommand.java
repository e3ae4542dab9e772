/*
 * Script command that runs one of two actions on an SsidBlacklist. "clear" needs exactly one
 * argument, and "add" needs a second argument holding comma-separated names. Before adding, the
 * currently connected SSID is taken out of the list. A store call that throws
 * UnsupportedOperationException is logged and counts as failure. The result is OK only when the
 * store returns true.
 */
package wifi;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.ConnectivityState;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

/**
 * Adds SSIDs to Wi-Fi SSID blacklist.
 * <p/>
 * Interface:
 *
 *  wifi_ssid_blacklist clear - remove all existing entries from the blacklist.
 *  wifi_ssid_blacklist add ssid[,ssid,ssid...] - add the given list of SSID names to the blacklist.
 */
public class SsidBlacklistCommand implements CommandRunner {
    public static final String BLACKLIST_COMMAND = "wifi_ssid_blacklist";

    private static final String CLEAR_ACTION = "clear";
    private static final String ADD_ACTION = "add";
    private static final int ONE_ARG = 1;
    private static final int TWO_ARGS = 2;

    private static final Logger logger = LoggerFactory.getLogger(SsidBlacklistCommand.class);

    private final SsidBlacklist blacklistStore;
    private final ConnectivityState wifiInfo;

    @Inject
    public SsidBlacklistCommand(SsidBlacklist blacklistStore, ConnectivityState wifiInfo) {
        this.blacklistStore = blacklistStore;
        this.wifiInfo = wifiInfo;
    }

    /**
     * Returns false both when the store reports failure and when the device does not support the
     * operation.
     */
    private boolean addToBlacklist(List<String> ssidNames) {
        boolean result = false;
        try {
            result = blacklistStore.addSsids(ssidNames);
        } catch (UnsupportedOperationException ex) {
            logger.info("Attempting to blacklist Wi-Fi SSID is not supported on this device", ex);
        }
        return result;
    }

    private boolean clearBlacklist() {
        boolean result = false;
        try {
            result = blacklistStore.clear();
        } catch (UnsupportedOperationException ex) {
            logger.info("Removing items from the Wi-Fi SSID blacklist is not supported on this device", ex);
        }
        return result;
    }

    private void removeConnectedSsid(List<String> ssidNames) {
        // The connected name is normalised by formatSsid and then compared with the names exactly
        // as typed. An empty name removes nothing.
        final String connectedSsid = app.util2.StringUtils.formatSsid(wifiInfo.getNetworkName());
        if (!connectedSsid.isEmpty() && ssidNames.contains(connectedSsid)) {
            // List.remove drops only the first match: "Home,Home" with Home connected leaves one
            // "Home" to be added.
            ssidNames.remove(connectedSsid);
            logger.debug("Connected SSID {} cannot be blacklisted", connectedSsid);
        }
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        logger.debug("- begin - arguments: {}", Arrays.toString(args));
        boolean status = false;

        // The action word is matched ignoring case. A wrong word with the right argument count
        // yields FAILED without an error log.
        if (args.length == ONE_ARG) {
            if (CLEAR_ACTION.equalsIgnoreCase(args[0])) {
                status = clearBlacklist();
            }
        } else if (args.length == TWO_ARGS) {
            if (ADD_ACTION.equalsIgnoreCase(args[0])) {
                final List<String> ssidNames = new ArrayList<>();
                // split does not trim and drops trailing empties: "a, b" gives "a" and " b",
                // "a,b," gives "a" and "b", and ",a" gives "" and "a".
                ssidNames.addAll(Arrays.asList(args[1].split(",")));
                removeConnectedSsid(ssidNames);
                // If the connected SSID was the only name, the store is not called and the result
                // is FAILED.
                if (!ssidNames.isEmpty()) {
                    status = addToBlacklist(ssidNames);
                }
            }
        } else {
            logger.error("Invalid number of parameters for {}", BLACKLIST_COMMAND);
        }

        logger.debug("- end - OK");
        return (status) ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
