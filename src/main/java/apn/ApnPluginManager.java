/*
 * Adapts ApnManager onto an ApnServiceClient built from the Android Context, converting between
 * ApnSettings and the client's ApnSettingsInfo in both directions. Each client call that throws
 * PolicyException is rewrapped as ApnException, except in isApnConfigured, which logs and answers
 * false. Listing always throws here; ApnSettingsManager overrides those two methods with a real
 * listing. addApn also makes the new record preferred when the settings are marked default.
 */
package apn;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import app.exceptions2.PolicyException;
import apn3.ApnServiceClient;
import net.quaritor.mobicontrol.syvetro.apn.ApnSettingsInfo;
import wifi.toggle.ToggleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApnPluginManager implements ApnManager {
    /**
     * Feature-toggle key checked in toApnSettingsInfo. When the toggle is on, outgoing records get
     * an explicit IP protocol.
     */
    public static final String FIX_KEY = "MCMR-24460";

    private static final Logger LOG = LoggerFactory.getLogger(ApnPluginManager.class);

    /**
     * Protected so subclasses make their own client calls through the same instance.
     */
    protected final ApnServiceClient plugin;

    @Inject
    public ApnPluginManager(Context context) {
        plugin = new ApnServiceClient(context);
    }

    /**
     * Copies the record field for field into a fresh ApnSettings. The port and MMS port setters
     * turn "0" into "", so a record with port "0" comes back with port "".
     */
    protected static ApnSettings toApnSettings(ApnSettingsInfo apnSettingsInfo) {
        ApnSettings settings = new ApnSettings();
        settings.setApnName(apnSettingsInfo.apnName);
        settings.setApnType(apnSettingsInfo.apnType);
        settings.setDisplayName(apnSettingsInfo.displayName);
        settings.setAuthType(apnSettingsInfo.authType);
        settings.setMcc(apnSettingsInfo.mcc);
        settings.setMnc(apnSettingsInfo.mnc);
        settings.setMmscServer(apnSettingsInfo.mmscServer);
        settings.setMmsPort(apnSettingsInfo.mmsPort);
        settings.setMmsProxy(apnSettingsInfo.mmsProxy);
        settings.setServer(apnSettingsInfo.server);
        settings.setPort(apnSettingsInfo.port);
        settings.setProxy(apnSettingsInfo.proxy);
        settings.setUser(apnSettingsInfo.user);
        settings.setPassword(apnSettingsInfo.password);
        settings.setDefault(apnSettingsInfo.isDefault);
        settings.setIndex(apnSettingsInfo.index);
        settings.setGuid(apnSettingsInfo.guid);
        settings.setMdmId(apnSettingsInfo.mdmId);
        settings.setMvnoType(apnSettingsInfo.mvnoType);
        settings.setMvnoValue(apnSettingsInfo.mvnoValue);
        return settings;
    }

    /**
     * Builds the client record from the settings. A null port or MMS port is sent as "" through
     * Optional.fromNullable(...).or(""), so the client never receives null for these two fields.
     * Other fields pass through unchanged.
     */
    static ApnSettingsInfo toApnSettingsInfo(ApnSettings settings) {
        final ApnSettingsInfo.Builder builder = ApnSettingsInfo.builder().apnName(settings.getApnName())
                .apnType(settings.getApnType()).displayName(settings.getDisplayName())
                .authType(settings.getAuthType()).mcc(settings.getMcc()).mnc(settings.getMnc());

        builder.mmscServer(settings.getMmscServer()).mmsPort(Optional.fromNullable(settings.getMmsPort()).or(""))
                .mmsProxy(settings.getMmsProxy());

        builder.server(settings.getServer()).port(Optional.fromNullable(settings.getPort()).or("")).proxy(settings.getProxy());

        builder.user(settings.getUser()).password(settings.getPassword()).isDefault(settings.isDefault())
                .index(settings.getIndex()).guid(settings.getGuid())
                .mdmId(settings.getMdmId()).mvnoType(settings.getMvnoType()).mvnoValue(settings.getMvnoValue());

        // The toggle is checked on each conversion. When it is on, both protocol and roaming
        // protocol are set to PROTOCOL_IP.
        if (ToggleManager.isToggleEnabled(FIX_KEY)) {
            builder.protocol(ApnSettings.PROTOCOL_IP).roamingProtocol(ApnSettings.PROTOCOL_IP);
        }

        return builder.build();
    }

    @Override
    public List<ApnSettings> getApnList() throws ApnException {
        // Not supported in this class, so callers must catch the exception or use a manager that
        // overrides listing.
        throw new ApnListNotSupportedException("Not Supported");
    }

    @Override
    public List<ApnSettings> loadApnList() throws ApnException {
        throw new ApnListNotSupportedException("Not Supported");
    }

    @Override
    public Optional<ApnSettings> getPreferredApn() throws ApnException {
        try {
            // A null record means no preferred APN is set, and it becomes Optional.absent() rather
            // than an error.
            ApnSettingsInfo apnSettingsInfo = plugin.getDefaultApnRecord();
            if (apnSettingsInfo == null) {
                return Optional.absent();
            } else {
                return Optional.of(toApnSettings(apnSettingsInfo));
            }
        } catch (PolicyException e) {
            throw new ApnException("Error getting preferred apn", e);
        }
    }

    @Override
    public void deleteApn(long mdmId) throws ApnException {
        LOG.debug("Deleting APN with id = {}", mdmId);
        try {
            // The argument goes straight to the client as the record id, with no check that the
            // record exists first.
            plugin.deleteApnRecord(mdmId);
        } catch (PolicyException e) {
            throw new ApnException("Error deleting APN with plugin", e);
        }
        LOG.debug("Deleted APN with id = {}", mdmId);
    }

    @Override
    public void setPreferredApn(long id) throws ApnException {
        LOG.debug("Setting preferred APN with id={}", id);
        try {
            plugin.setDefaultApnRecord(id);
        } catch (PolicyException e) {
            throw new ApnException("Error setting preferred APN: " + id, e);
        }
    }

    @Override
    public long addApn(ApnSettings apn) throws ApnException {
        LOG.debug("adding new APN:{}", apn);
        try {
            long id = plugin.addApnRecord(toApnSettingsInfo(apn));
            LOG.debug("Created APN setting with id={}", id);
            // The preferred APN is set only for a default APN with a positive id. For example, id
            // 5 becomes preferred, but id 0 or -1 is returned without that step.
            if (apn.isDefault() && id > 0) {
                LOG.debug("Setting the APN with id {} as preferred", id);
                plugin.setDefaultApnRecord(id);
                return id;
            }

            return id;
        } catch (PolicyException e) {
            // This covers failures of both the add and the follow-up preferred call, so a thrown
            // exception does not show whether the record was added.
            throw new ApnException("Error setting APN with plugin", e);
        }
    }

    @Override
    public boolean isApnConfigured(long mdmId) {
        try {
            return plugin.isApnAlreadyAdded(mdmId);
        } catch (PolicyException e) {
            // Errors are logged and reported as not configured, so callers cannot tell a failed
            // check from an absent APN.
            LOG.error("Error checking if APN is configured: {}", mdmId, e);
            return false;
        }
    }

    /**
     * Package-private constructor that takes a ready client instead of building one from a
     * Context.
     */
    ApnPluginManager(ApnServiceClient plugin) {
        this.plugin = plugin;
    }
}
