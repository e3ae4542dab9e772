/*
 * Assembles a complete VpnProfile for a configuration index from core settings, a client chosen by
 * the Client setting, a protocol profile chosen by the Type setting, and certificate credentials.
 * The client and protocol readers come from injected maps keyed by those setting values, so a new
 * type needs a map entry rather than a change here. load reads the parts in a fixed order and
 * stops at the first ConfigException, leaving the later parts unread.
 */
package app.vpn.config;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.vpn.VpnCredentials;
import app.vpn.VpnProfile;
import app.vpn.VpnProfileBase;
import app.vpn.VpnSessionId;
import app.vpn.VpnSettings;

public class VpnProfileLoader {
    private static final SettingsKey typeKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Type");
    private static final SettingsKey clientKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Client");

    private static final Logger logger = LoggerFactory.getLogger(VpnProfileLoader.class);

    private final CertificateReader certificateReader;
    private final ProfileReader profileReader;
    private final Map<String, ProtocolConfigReader> protocolReaders;
    private final Map<String, ClientConfigReader> clientReaders;
    private final SettingsStorage settings;

    @Inject
    public VpnProfileLoader(CertificateReader certificateReader,
                            ProfileReader profileReader,
                            Map<String, ProtocolConfigReader> protocolReaders,
                            Map<String, ClientConfigReader> clientReaders,
                            SettingsStorage settings) {
        this.certificateReader = certificateReader;
        this.profileReader = profileReader;
        this.protocolReaders = protocolReaders;
        this.clientReaders = clientReaders;
        this.settings = settings;
    }

    private VpnSessionId readClient(int index) throws ConfigException {
        // A missing Client setting falls back to "D"; any value with no reader in the map fails,
        // "D" included if it is not mapped.
        String type = settings.getValue(clientKey.withIndex(index)).asString().or("D");
        if (!clientReaders.containsKey(type)) {
            throw new ConfigException("Unsupported client type " + type);
        }
        return clientReaders.get(type).readClient(index);
    }

    private VpnProfileBase readProtocol(int index) throws ConfigException {
        // Unlike the client, the protocol type has no default, so a missing Type is reported
        // separately from an unknown one.
        Optional<String> type = settings.getValue(typeKey.withIndex(index)).asString();
        if (!type.isPresent()) {
            throw new ConfigException("Missing protocol type parameter for VPN configuration with index " + index);
        }
        if (!protocolReaders.containsKey(type.get())) {
            throw new ConfigException("Unsupported protocol type " + type.get());
        }

        return protocolReaders.get(type.get()).readProtocol(index);
    }

    public VpnProfile load(int index) throws ConfigException {
        logger.debug("- begin - index: {}", index);
        // Profile validation runs first, so an empty name or server is reported before any client
        // or protocol type error.
        VpnSettings settings = profileReader.readProfile(index);
        VpnSessionId client = readClient(index);
        VpnProfileBase type = readProtocol(index);
        VpnCredentials credentials = certificateReader.readCertificate(index);

        return new VpnProfile(settings, client, type, credentials);
    }

    public String readProfileName(int index) {
        return profileReader.readProfileName(index);
    }
}
