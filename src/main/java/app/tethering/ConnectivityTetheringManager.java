/*
 * Abstract TetheringManager that answers its queries from ConnectivityManager. Subclasses supply
 * the tetherable interface expressions, and this class matches them against the interfaces the
 * platform reports as tethered. A single stateless Companion does the matching: it scans interface
 * names in order and returns the first whose whole name matches a non-empty expression.
 * untetherInterfaces and isTetheringStopped both fetch the expressions and the tethered interfaces
 * afresh on each call.
 */
package app.tethering;

import android.net.ConnectivityManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.ArraysKt;
import kotlin.text.Regex;

/**
 * Base {@link TetheringManager} backed by {@link ConnectivityManager}.
 */
public abstract class ConnectivityTetheringManager implements TetheringManager {
    private final ConnectivityManager connectivityManager;

    public ConnectivityTetheringManager(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public boolean isTetheringActive() {
        // Only tests that expressions exist, not that any interface is tethered; an empty
        // expression list counts as inactive.
        return !getTetherableInterfaces().isEmpty();
    }

    /**
     * There is nothing to do in this case
     */
    @Override
    public void resetTethering() {
    }

    @Override
    public String findActiveInterface(List<String> interfaces) {
        return Companion.matchInterface(companion, interfaces, getTetherableInterfaces());
    }

    @Override
    public void untetherInterfaces() {
        List<String> interfaceRegexs = getTetherableInterfaces();
        if (!interfaceRegexs.isEmpty()) {
            Companion companion = ConnectivityTetheringManager.companion;
            String[] tetheredIfaces = this.connectivityManager.getTetheredIfaces();

            // Only the first match is untethered. With ["rndis0","rndis1"] tethered and the
            // expression "rndis\d", only rndis0 is released.
            String matchingInterface = Companion.matchInterface(companion, ArraysKt.asList(tetheredIfaces), interfaceRegexs);

            if (matchingInterface != null && matchingInterface.length() > 0) {
                this.connectivityManager.untether(matchingInterface);
            }
        }
        // Logged whether or not anything was untethered.
        logger.debug("Removed tether interface {{}}", interfaceRegexs);
    }

    @Override
    public boolean isTetheringStopped() {
        // With no expressions the answer is false, not true, even though nothing could match.
        if (isTetheringActive()) {
            Companion companion = ConnectivityTetheringManager.companion;
            String[] tetheredInterfaces = this.connectivityManager.getTetheredIfaces();

            String matchingInterface = Companion.matchInterface(companion, ArraysKt.asList(tetheredInterfaces), getTetherableInterfaces());

            // For example, expressions ["usb\d"] with tethered ["wlan0"] give no match, so
            // tethering counts as stopped.
            return matchingInterface == null || matchingInterface.length() == 0;
        }
        return false;
    }

    @Override
    public boolean isTetheringSupported() {
        return this.connectivityManager.isTetheringSupported();
    }

    protected final ConnectivityManager getConnectivityManager() {
        return this.connectivityManager;
    }

    public static final class Companion {
        private Companion() {
        }

        public static final String matchInterface(Companion companion, List interfaces, List interfaceRegexs) {
            return companion.findMatchingInterface(interfaces, interfaceRegexs);
        }

        /**
         * The outer loop runs over interfaces and the inner loop over expressions, so interface
         * order decides which match is returned. Kotlin Regex.matches requires the entire name to
         * match: "rndis\d" matches "rndis0" but not "rndis0x". Null or empty expressions are
         * skipped, and a new Regex is compiled for every pair.
         */
        private final String findMatchingInterface(List<String> interfaces, List<String> expressions) {
            for (String iface : interfaces) {
                for (String regex : expressions) {
                    if (regex != null && regex.length() != 0 && new Regex(regex).matches(iface)) {
                        return iface;
                    }
                }
            }
            return null;
        }
    }

    public static final Companion companion = new Companion();

    /**
     * Logs under the TetheringManager name rather than this class's name.
     */
    private static final Logger logger = LoggerFactory.getLogger(TetheringManager.class);
}
