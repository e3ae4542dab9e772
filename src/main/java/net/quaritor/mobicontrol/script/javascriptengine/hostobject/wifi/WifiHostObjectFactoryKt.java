/*
 * Holds the logger the factory uses to report invalid SSIDs, created once in the static
 * initializer, plus constants that repeat the SSID length limits and character sets that
 * isValidSsidName checks inline.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WifiHostObjectFactoryKt {
    static final Logger LOGGER;

    private static final int MIN_SSID_LENGTH = 2;

    private static final int MAX_SSID_LENGTH = 32;

    private static final String INVALID_SSID_CHARACTERS = "?\"$[\\]+";

    private static final String INVALID_LEADING_CHARACTERS = " !#;";

    static {
        final Logger logger = LoggerFactory.getLogger(WifiHostObjectFactory.class);
        LOGGER = logger;
    }
}
