/*
 * Turns a VpnProfile into a JSON document and hands it to the connection manager under the profile
 * name. applyProfile removes any connection of that name first, stopping it when it is connected
 * or connecting, then builds the nested model objects and serializes them twice: once for the
 * manager and once, after masking the password, for the debug log. Password or certificate data
 * enters the model only for the matching AuthType. Listing and deleting catch VpnException.Profile
 * and log it, while applyProfile converts it to FeatureException.
 */
package app.vpn;

import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import net.pulsesecure.pulsesecure.vpnprofile.model.Basic;
import net.pulsesecure.pulsesecure.vpnprofile.model.MdmVpnParameters;
import net.pulsesecure.pulsesecure.vpnprofile.model.ProfileAttribute;
import net.pulsesecure.pulsesecure.vpnprofile.model.PulseSecureVpnProfile;
import net.pulsesecure.pulsesecure.vpnprofile.model.Ssl;
import net.pulsesecure.pulsesecure.vpnprofile.model.Vendor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.certificate.StringCipher;
import app.feature.FeatureException;
import certificate.CertificateRepository2;

/**
 * Manages connections in the client app through PulseSecureConnectionManager. Updating a profile means
 * deleting the old connection and creating it again.
 */
public class PulseSecureVpnProvider implements VpnProfileManager {
    private static final Logger LOG = LoggerFactory.getLogger(PulseSecureVpnProvider.class);
    /**
     * States in which a connection is stopped before it is removed.
     */
    private static final Collection<ManagedProfileState> CONNECTED_STATES = EnumSet.of(
            ManagedProfileState.STATE_CONNECTED,
            ManagedProfileState.STATE_CONNECTING);

    private final PulseSecureConnectionManager profileManager;
    private final CertificateRepository2 secretStore;
    private final Gson gson;

    @Inject
    public PulseSecureVpnProvider(PulseSecureConnectionManager profileManager, CertificateRepository2 secretStore) {
        this.gson = new Gson();
        this.profileManager = profileManager;
        this.secretStore = secretStore;
    }

    /**
     * The username is set first; an empty stored password skips decryption, and an
     * IllegalArgumentException from decrypt is logged and also yields an empty password, so the
     * profile is still created.
     */
    private static Basic buildBasic(VpnProfile vpnProfile) {
        Basic basic = new Basic().withUsername(vpnProfile.getQualifiedUsername());
        String cryptText = vpnProfile.getServerInfo().getPassword();
        if (cryptText.isEmpty()) {
            return basic.withPassword("");

        }
        try {
            String password = StringCipher.decrypt(cryptText, false);
            return basic.withPassword(password);
        } catch (IllegalArgumentException e) {
            LOG.error("failed to decrypt password: {}", e.getMessage(), e);
        }
        return basic.withPassword("");
    }

    /**
     * Resolves the certificate name and password through the repository to a path, used as the
     * vendor cert alias; a missing entry gives empty text.
     */
    private String readSecret(VpnProfile vpnProfile) {
        VpnCredentials credentials = vpnProfile.getCredential();
        return secretStore.findCertificatePath(credentials.getCertificateName(),
                credentials.getCertificatePassword()).or("");
    }

    /**
     * Failures while reading state or stopping are logged and swallowed so removal is still
     * attempted; only an exception from removeConnection2 reaches the caller.
     */
    private void disconnectAndDelete(String connectionName) throws VpnException.Profile {
        try {
            ManagedProfileState state = profileManager.getConnectionState(connectionName);
            if (CONNECTED_STATES.contains(state)) {
                profileManager.stopConnection2(connectionName);
            }
        } catch (VpnException.Profile e) {
            LOG.error("error while stopping connection for managed profile '{}' {}", connectionName, e.getMessage());
        }
        profileManager.removeConnection2(connectionName);
    }

    /**
     * Mutates the model in place, so it must run after the real JSON has been produced; a null
     * password stays null.
     */
    protected static void maskPassword(PulseSecureVpnProfile pulseVpnProfile) {
        Basic basic = pulseVpnProfile.getMdmVpnParameters().getSsl().getBasic();
        if (basic.getPassword() != null) {
            basic.setPassword("********");
        }
    }

    @Override
    public boolean isSupported() {
        return profileManager.isPackageInstalled();
    }

    @Override
    public boolean applyProfile(VpnProfile vpnProfile) throws FeatureException {
        try {
            String configName = vpnProfile.getName();
            // If getConnectionNames throws, nothing has been deleted yet and the exception
            // surfaces as FeatureException.
            if (profileManager.getConnectionNames().contains(configName)) {
                disconnectAndDelete(configName); //delete before update
            }
            PulseSecureVpnProfile pulseSecureVpnProfile = buildProfile(vpnProfile);
            // The unmasked JSON is captured before maskPassword changes the model; doing these
            // steps in the other order would send the masked password to the manager.
            String json = gson.toJson(pulseSecureVpnProfile);
            maskPassword(pulseSecureVpnProfile);
            String jsonMasked = gson.toJson(pulseSecureVpnProfile);
            LOG.debug("JSON profile string: {}", jsonMasked);
            profileManager.createConnection2(configName, json);
        } catch (VpnException.Profile e) {
            // VpnException.Profile from delete or create surfaces as FeatureException. Success always
            // returns true.
            throw new FeatureException("vpn", e.getMessage(), e);
        }
        return true;
    }

    @Override
    public Collection<String> getAdminProfileNames() {
        try {
            return profileManager.getConnectionNames();
        } catch (VpnException.Profile e) {
            LOG.error("unable to get managed profiles {}", e.getMessage());
        }
        return Collections.emptyList();
    }

    @Override
    public void deleteProfile2(String profileName) {
        try {
            disconnectAndDelete(profileName);
        } catch (VpnException.Profile e) {
            LOG.error("unable to delete managed profile '{}' {}", profileName, e.getMessage());
        }
    }

    /**
     * Requires the identifier to be an AuthVpnConfig. With AuthType.PASSWORD the Basic carries
     * username and decrypted password; with CERTIFICATE the Basic stays empty and certAlias holds
     * the resolved path; any other type leaves both empty. The vpn type is always "ssl" with user
     * auth enabled.
     */
    protected PulseSecureVpnProfile buildProfile(VpnProfile vpnProfile) {
        AuthVpnConfig config = (AuthVpnConfig) vpnProfile.getIdentifier();

        ProfileAttribute profileAttribute = new ProfileAttribute()
                .withProfileName(vpnProfile.getName())
                .withHost(vpnProfile.getServerInfo().getServerName())
                .withVpnType("ssl")
                .withIsUserAuthEnabled(true);

        Basic basic = new Basic();
        if (config.getAuthType() == AuthType.PASSWORD) {
            basic = buildBasic(vpnProfile);
        }

        Ssl ssl = new Ssl().withBasic(basic);
        String certAlias = "";
        if (config.getAuthType() == AuthType.CERTIFICATE) {
            certAlias = readSecret(vpnProfile);
        }
        Vendor vendor = new Vendor()
                .withRealm(config.getRealm())
                .withRole(config.getRole())
                .withCertAlias(certAlias);

        MdmVpnParameters mdmVpnParameters = new MdmVpnParameters()
                .withProfileAttribute(profileAttribute)
                .withSsl(ssl)
                .withVendor(vendor);

        return new PulseSecureVpnProfile().withMdmVpnParameters(mdmVpnParameters);
    }
}
