/*
 * Implements VpnProfileManager on top of the XML command client. Applying a profile turns its
 * name, server, device id, xauth flag, credentials and routes into an AddConfiguration command and
 * sends it. Listing goes through listConnections, deleting sends a RemoveConfiguration command,
 * and support depends on whether the client's transport is installed. With certificate
 * authentication, building the command first uploads the certificate in a separate AddCertificate
 * call and embeds the returned id, so the upload happens before the configuration is sent. Client
 * errors become FeatureException on apply but are only logged on list and delete.
 */
package app.vpn;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent2.PhoneIdentifiers;
import app.certificate.StringCipher;
import app.feature.FeatureException;
import app.settings2.AppListWriter;
import certificate.CertificateMetadata;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import app.encoding.Base64Codec;

class XmlVpnProfileManager implements VpnProfileManager {

    private static final String NAME_PARAM = "name";
    private static final String SERVER_PARAM = "server";
    private static final String MDM_ASSIGNED_ID_PARAM = "mdmAssignedId";
    private static final String FIPS_MODE_PARAM = "fipsMode";
    private static final String USERNAME_PARAM = "username";
    private static final String PASSWORD_PARAM = "password";
    private static final String CLIENT_CERT_ID_PARAM = "ClientCertID";
    private static final String KEYSTORE_PARAM = "keystore";
    /**
     * Uses the same text as PASSWORD_PARAM, but the two go into different commands: AddCertificate
     * and AddConfiguration.
     */
    private static final String KEYSTORE_PASSWORD_PARAM = "password";

    private static final Logger LOG = LoggerFactory.getLogger(XmlVpnProfileManager.class);
    private final XmlVpnClient xmlClient;
    private final AppListWriter settingsProvider;
    private final CertificateRepository2 certificateStore;
    private final CertificateStore2 certificateEncoder;
    private final PhoneIdentifiers deviceIdentity;

    @Inject
    XmlVpnProfileManager(final XmlVpnClient xmlClient, final AppListWriter settingsProvider,
                         final CertificateRepository2 certificateStore, final CertificateStore2 certificateEncoder,
                         final PhoneIdentifiers deviceIdentity) {
        this.xmlClient = xmlClient;
        this.settingsProvider = settingsProvider;
        this.certificateStore = certificateStore;
        this.certificateEncoder = certificateEncoder;
        this.deviceIdentity = deviceIdentity;
    }

    private String addCertificate(final VpnProfile payload) throws VpnException {
        VpnCredentials credentials = payload.getCredential();
        final XmlCommandBuilder commandBuilder = new XmlCommandBuilder("AddCertificate");
        // The credential's certificate name and certificate password are passed as the lookup
        // arguments exactly as given.
        CertificateMetadata userCertificateMetadata = certificateStore.getCertificateByAliasAndType(credentials.getCertificateName(),
                credentials.getCertificatePassword());
        LOG.debug("userCertificateMetadata: {}", userCertificateMetadata);
        // When no certificate matches, the AddCertificate command is still sent, only without
        // keystore and password arguments, and the service's reply decides the outcome.
        if (userCertificateMetadata != null) {
            byte[] blob = certificateEncoder.getContent(userCertificateMetadata);
            final String password = certificateEncoder.getPassword(userCertificateMetadata);
            // The whole certificate byte array is sent as Base64 text.
            commandBuilder.addArgument(KEYSTORE_PARAM, Base64Codec.DEFAULT.newEncoder().encode(blob, 0, blob.length));
            commandBuilder.addArgument(KEYSTORE_PASSWORD_PARAM, password);
        }
        return xmlClient.addCertificate(commandBuilder.build());
    }

    private String buildAddConfiguration(final VpnProfile payload) throws VpnException {
        final XmlCommandBuilder completeCommand = new XmlCommandBuilder("AddConfiguration");
        // The payload identifier must be a VpnAuthSettings, or this cast throws
        // ClassCastException. The fipsMode argument below casts it again.
        final VpnAuthSettings authSettings = (VpnAuthSettings) payload.getIdentifier();
        completeCommand.addArgument(NAME_PARAM, payload.getName());
        completeCommand.addArgument(SERVER_PARAM, payload.getServerInfo().getServerName());
        completeCommand.addArgument(MDM_ASSIGNED_ID_PARAM, deviceIdentity.getDeviceId());
        // fipsMode receives the xauth flag as the text true or false.
        completeCommand.addArgument(FIPS_MODE_PARAM, String.valueOf(((VpnAuthSettings) payload.getIdentifier()).isXauthEnabled()));
        // Credential arguments are added before the route arguments. With certificate
        // authentication, this call already performs the upload round trip.
        addCredentials(payload, completeCommand, authSettings);
        addRoutes(completeCommand, authSettings);
        return completeCommand.build();
    }

    private static String buildRemoveConfiguration(final String connectionName) {
        final XmlCommandBuilder completeCommand = new XmlCommandBuilder("RemoveConfiguration");
        completeCommand.addArgument(NAME_PARAM, connectionName);
        return completeCommand.build();
    }

    private void addCredentials(final VpnProfile payload, final XmlCommandBuilder completeCommand, final VpnAuthSettings authSettings) throws VpnException {
        AuthType authMethod = authSettings.getAuthMethod();
        // PASSWORD adds the user name and the decrypted stored password. CERTIFICATE uploads the
        // certificate and adds its returned id. Any other method adds no credential arguments.
        if (authMethod == AuthType.PASSWORD) {
            completeCommand.addArgument(USERNAME_PARAM, payload.getServerInfo().getUserName());
            final String password = StringCipher.decrypt(payload.getServerInfo().getPassword(), false);
            completeCommand.addArgument(PASSWORD_PARAM, password);
        } else if (authMethod == AuthType.CERTIFICATE) {
            final String certificateId = addCertificate(payload);
            completeCommand.addArgument(CLIENT_CERT_ID_PARAM, certificateId);
        }
    }

    private void addRoutes(final XmlCommandBuilder completeCommand, final VpnAuthSettings authSettings) throws VpnException {
        List<String> routes = authSettings.getRoutes();
        // The writer receives the builder itself, so any arguments it adds become part of the
        // AddConfiguration command.
        settingsProvider.writeAppLists(routes, completeCommand, authSettings);
    }

    @Override
    public boolean isSupported() {
        return xmlClient.isConnected();
    }

    @Override
    public boolean applyProfile(final VpnProfile payload) throws FeatureException {
        try {
            // The command, including any certificate upload, is built before createConnection
            // runs, so an upload failure is reported the same way as a configuration failure.
            xmlClient.createConnection(payload.getName(), buildAddConfiguration(payload));
        } catch (VpnException e) {
            throw new FeatureException("vpn", e.getMessage(), e);
        }
        // Returns true whenever no exception occurred; every failure instead shows as a
        // FeatureException for the "vpn" feature.
        return true;
    }

    @Override
    public Collection<String> getAdminProfileNames() {
        try {
            return xmlClient.listConnections();
        } catch (VpnException e) {
            LOG.error("unable to get managed profiles", e);
            // A failed listing looks the same as having no managed profiles.
            return Collections.emptyList();
        }
    }

    @Override
    public void deleteProfile2(final String profileName) {
        try {
            xmlClient.deleteConnection(profileName, buildRemoveConfiguration(profileName));
        } catch (VpnException e) {
            // Delete failures are logged and swallowed, so callers cannot tell a failed delete
            // from a successful one.
            LOG.error("unable to delete managed profile '{}'", profileName, e);
        }
    }
}
