/*
 * Reads the IsSuppressWarnings and IsLoggingEnabled flags of a configuration index, both false
 * when missing, logs them at debug level and returns them as a NativeVpnType. Because it is a
 * ClientConfigReader, VpnProfileLoader can only pick it through its client lookup, not its
 * protocol lookup.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.vpn.NativeVpnType;
import app.vpn.VpnSessionId;

public class LoggingOptionsReader implements ClientConfigReader {
    static final SettingsKey suppressWarningsKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "IsSuppressWarnings");
    static final SettingsKey loggingEnabledKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "IsLoggingEnabled");

    private static final Logger logger = LoggerFactory.getLogger(LoggingOptionsReader.class);

    private final SettingsStorage settings;

    @Inject
    public LoggingOptionsReader(SettingsStorage settings) {
        this.settings = settings;
    }

    @Override
    public VpnSessionId readClient(int index) {
        // Both flags are boxed but never null because of or(false).
        Boolean suppressWarnings = settings.getValue(suppressWarningsKey.withIndex(index)).asBoolean().or(false);
        Boolean loggingEnabled = settings.getValue(loggingEnabledKey.withIndex(index)).asBoolean().or(false);
        logger.debug("suppressWarnings: {} | loggingEnabled: {}", suppressWarnings, loggingEnabled);

        return new NativeVpnType(suppressWarnings, loggingEnabled);
    }
}
