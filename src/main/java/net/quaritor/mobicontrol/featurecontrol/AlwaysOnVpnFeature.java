/*
 * Keeps a device's always-on VPN in line with settings. desiredFeatureState builds
 * AlwaysOnVpnParams from the configured client package and a lockdown flag, and changeFeatureState
 * pushes them through the injected SettingWriter unless the firewall is in generic mode. After a
 * successful push the params are stored under alwaysonvpn/state, which is what currentFeatureState
 * reads back, and the outcome is reported as a message on the MessageBus. Failures for an invalid
 * package or an unsupported operation are reported on the bus rather than rethrown.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import app.errors.InvalidPackageException;
import comm.messages.LogEventType;
import app.featurecontrol.AlwaysOnVpnParams;
import app.featurecontrol.SettingWriter;
import firewall.FirewallSettingsStorage;
import app.messagebus.MessageBus;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import strings.StringKey;
import strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlwaysOnVpnFeature extends DeviceFeature<AlwaysOnVpnParams> {
    private static final String EMPTY_VALUE = "";
    private static final String ALWAYS_ON_VPN_SECTION = "alwaysonvpn";
    private static final String STATE_KEY = "state";
    private static final String LOCKDOWN_KEY = "lockdown";

    private static final String BLOCK_WITHOUT_VPN_KEY = "BlockConnectionsWithoutVPN";
    private static final String DISABLE_VALUE = "Disable";
    public static final Companion Companion;
    private final SettingsStorage settingsStorage;
    private final FirewallSettingsStorage firewallSettings;
    private final MessageBus messageBus;
    private final SettingWriter vpnFeatureManager;
    private final BusMessageFactory messageMaker;
    private final StringRetriever stringRetriever;
    private static final Logger logger;

    @Inject
    public AlwaysOnVpnFeature(SettingsStorage settingsStorage, FirewallSettingsStorage firewallSettingsStorage, MessageBus messageBus, SettingWriter enableAlwaysOnVpnFeatureManager, BusMessageFactory messageMaker, StringRetriever stringRetriever) {
        super(DeviceFeature.createKey("EnableAlwaysOnVpn"), new AlwaysOnVpnParams());
        this.settingsStorage = settingsStorage;
        this.firewallSettings = firewallSettingsStorage;
        this.messageBus = messageBus;
        this.vpnFeatureManager = enableAlwaysOnVpnFeatureManager;
        this.messageMaker = messageMaker;
        this.stringRetriever = stringRetriever;
    }

    /**
     * Returns the configured VPN client package, or an empty string when no value is stored;
     * changeFeatureState treats an empty package as clearing the always-on VPN.
     */
    private final String getVpnClientPackage() {
        return this.settingsStorage.getValue(createKey("EnableAlwaysOnVpn")).asString().or("");
    }

    /**
     * Chooses the lockdown flag in order of precedence. A BlockConnectionsWithoutVPN value that
     * reads as an integer wins and is returned as a boolean. Otherwise a stored legacy lockdown
     * string means true unless it equals "Disable" ignoring case. With neither key, lockdown is
     * true exactly when a client package is configured. For example, with no new key, lockdown
     * "disable" gives false, and with no keys and a package set the result is true.
     */
    private final boolean isBlockingWithoutVpn() {
        StorageValue blockWithoutVpn = this.settingsStorage.getValue(SettingsKey.forSectionAndKey("DeviceFeature", "BlockConnectionsWithoutVPN"));
        logger.debug("Setting Always On VPN with Block_Connections_Without_VPN: {}", blockWithoutVpn);
        if (blockWithoutVpn.asInteger().isPresent()) {
            return blockWithoutVpn.asBoolean().get();
        } else {
            // Fall back to the legacy lockdown setting, then to whether a VPN client is configured
            StorageValue lockdown = this.settingsStorage.getValue(SettingsKey.forSectionAndKey("alwaysonvpn", "lockdown"));
            logger.debug("Setting Always On VPN with Old Lockdown Key: {}", lockdown);
            return lockdown.asString().isPresent() ? !"Disable".equalsIgnoreCase(lockdown.asString().get()) : !"".equals(this.getVpnClientPackage());
        }
    }

    /**
     * Error-level DEVICE_ERROR message naming the package, sent when the writer throws
     * UnsupportedOperationException.
     */
    private final void notifyVpnCannotBeSet(String vpnPackage) {
        this.messageBus.sendMessage(this.messageMaker.createMessageWithLevel(
                this.stringRetriever.getString(StringKey.VPN_CLIENT_CANNOT_BE_SET, vpnPackage), LogEventType.DEVICE_ERROR, LogLevel.ERROR));
    }

    /**
     * Error-level message sent when the writer rejects the package with InvalidPackageException.
     */
    private final void notifyVpnNotInstalled(String vpnPackage) {
        this.messageBus.sendMessage(this.messageMaker.createMessageWithLevel(
                this.stringRetriever.getString(StringKey.VPN_CLIENT_NOT_INSTALLED, vpnPackage), LogEventType.DEVICE_ERROR, LogLevel.ERROR));
    }

    /**
     * Info-level CUSTOM_MESSAGE sent after a non-empty package is applied; it is also sent when
     * generic firewall mode skipped the write.
     */
    private final void notifyVpnAlwaysOnConfigured(String vpnPackage) {
        this.messageBus.sendMessage(this.messageMaker.createMessageWithLevel(
                this.stringRetriever.getString(StringKey.VPN_ALWAYS_ON_CONFIGURED, vpnPackage), LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    @Override
    protected void changeFeatureState(AlwaysOnVpnParams expectedState) {
        try {
            // An empty package name clears the always-on VPN by passing a null package with
            // lockdown off, and sends no notification.
            if (expectedState.getPackageName().length() == 0) {
                this.applyAlwaysOnVpn((String) null, false);
            } else {
                this.applyAlwaysOnVpn(expectedState.getPackageName(), expectedState.isLockDownEnabled());
                this.notifyVpnAlwaysOnConfigured(expectedState.getPackageName());
            }

            // Stored only when no exception was thrown, so after a failure currentFeatureState
            // keeps returning the last successfully applied params.
            this.settingsStorage.setValue(SettingsKey.forSectionAndKey("alwaysonvpn", "state"), StorageValue.ofObject(expectedState));
        } catch (InvalidPackageException e) {
            logger.error("", e);
            this.notifyVpnNotInstalled(expectedState.getPackageName());
        } catch (UnsupportedOperationException e) {
            logger.error("", e);
            this.notifyVpnCannotBeSet(expectedState.getPackageName());
        }

    }

    @Override
    public AlwaysOnVpnParams currentFeatureState() {
        StorageValue paramsValue = this.settingsStorage.getValue(SettingsKey.forSectionAndKey("alwaysonvpn", "state"));
        // When nothing comes back as AlwaysOnVpnParams, a default instance is returned, so callers
        // never receive null.
        AlwaysOnVpnParams storedParams = paramsValue.asObject(AlwaysOnVpnParams.class).orNull();
        AlwaysOnVpnParams currentParams;
        if (storedParams == null) {
            currentParams = new AlwaysOnVpnParams();
        } else {
            currentParams = storedParams;
        }

        return currentParams;
    }

    @Override
    public AlwaysOnVpnParams desiredFeatureState() {
        return new AlwaysOnVpnParams(this.getVpnClientPackage(), this.isBlockingWithoutVpn());
    }

    protected void applyAlwaysOnVpn(String vpnPackage, boolean lockDown) throws InvalidPackageException {
        // In generic firewall mode the writer is not called at all, so no always-on VPN setting is
        // written or cleared.
        if (!this.firewallSettings.isGenericMode()) {
            this.vpnFeatureManager.writeSetting(vpnPackage, lockDown);
        }

    }

    static {
        logger = LoggerFactory.getLogger(AlwaysOnVpnFeature.class);
        Companion = new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
