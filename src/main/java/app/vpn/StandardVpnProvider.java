/*
 * Writes VPN profiles into the account provider's store as VpnProfileInfo records. applyProfile
 * maps the profile's identifier letter to a numeric type code, reuses a stored record of the same
 * name if there is one, and fills it in three passes: base settings, allow/deny/exempt lists, then
 * type-specific secrets and certificate paths. The record is then saved with setProfile. Saving,
 * listing and deleting catch any exception, log it and return a neutral result.
 */
package app.vpn;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.stream.FluentStream;
import app.text.Joiner2;
import app.enterprise.AccountProvider;
import app.feature.FeatureException;
import certificate.CertificateRepository2;

public class StandardVpnProvider implements VpnProfileManager {
    private static final Logger LOG = LoggerFactory.getLogger(StandardVpnProvider.class);
    /**
     * Returned by resolveVpnType for identifiers not in the map; applyProfile rejects it.
     */
    private static final int INVALID_TYPE = -1;
    // Maps the profile identifier to the numeric VPN type code stored in VpnProfileInfo
    private static final ImmutableMap<String, Integer> VPN_TYPE_CODES = ImmutableMap.<String, Integer>builder()
            .put("P", 0)
            .put("X", 3)
            .put("Y", 4)
            .put("Z", 5)
            .put("M", 6)
            .put("O", 7)
            .build();

    private final AccountProvider profileStore;
    private final CertificateRepository2 secretStore;

    /**
     * Creates its own AccountProvider from the context, while the package-private constructor
     * below accepts one directly.
     */
    @Inject
    public StandardVpnProvider(Context context, CertificateRepository2 secretStore) {
        this.profileStore = new AccountProvider(context);
        this.secretStore = secretStore;
    }

    /**
     * Each non-empty list is joined with semicolons, so [a, b] becomes "a;b"; an empty list leaves
     * the field untouched, so a reused record keeps its earlier value. The host info must be a
     * RoutingClient.
     */
    private static void applyGroupNames(VpnProfile vpnProfile, VpnProfileInfo info) {
        RoutingClient splitTunnels = (RoutingClient) vpnProfile.getHostInfo();
        if (!splitTunnels.getDenyList().isEmpty()) {
            info.denyList = Joiner2.on(";").join(splitTunnels.getDenyList());
        }

        if (!splitTunnels.getAllowList().isEmpty()) {
            info.allowList = Joiner2.on(";").join(splitTunnels.getAllowList());
        }

        if (!splitTunnels.getExemptList().isEmpty()) {
            info.exemptList = Joiner2.on(";").join(splitTunnels.getExemptList());
        }
    }

    /**
     * A non-empty domain is prefixed with a backslash, so domain CORP and user bob give CORP\bob.
     * The password is copied as getPassword returns it, and managed is always set true.
     */
    private static void applyBaseSettings(VpnProfile vpnProfile, int type, VpnProfileInfo info) {
        info.vpnType = type;
        info.profileName = vpnProfile.getName();
        info.serverName = vpnProfile.getServerInfo().getServerName();
        info.userName = vpnProfile.getServerInfo().getUserName();
        String domainName = vpnProfile.getServerInfo().getUserDomain();
        if (domainName != null && domainName.length() > 0) {
            info.userName = domainName + "\\" + info.userName;
        }
        info.password = vpnProfile.getServerInfo().getPassword();
        info.managed = true;
    }

    /**
     * Switches on the type code already written by applyBaseSettings, so that call must come
     * first. Each case casts the identifier to the type its code expects; a mismatch throws
     * ClassCastException.
     */
    private void applyTypeSettings(VpnProfile vpnProfile, VpnProfileInfo info) {
        VpnProfileBase vpnProfileBase = vpnProfile.getIdentifier();
        VpnCredentials credentials = vpnProfile.getCredential();

        switch (info.vpnType) {
            case 0:
                info.pptpEncryptionEnabled = ((PptpCredentials) vpnProfileBase).getEnabled();
                break;
            case 1:
                // Code 1 is chosen for "L" without certificate credentials and code 2 with them;
                // both take l2tpSecret from the profile name, with null stored as empty text.
                info.l2tpSecret = nullToEmpty(((L2tpVpnProfile) vpnProfileBase).getProfileName());
                applyCredentials(info, vpnProfileBase);
                break;
            case 2:
                info.l2tpSecret = nullToEmpty(((L2tpVpnProfile) vpnProfileBase).getProfileName());
                applyCredentialSecrets(info, credentials);
                break;
            case 3:
                applyCredentials(info, vpnProfileBase);
                break;
            case 4:
                applyCredentialSecrets(info, credentials);
                break;
            case 5:
                applySecret(info, credentials);
                break;
            case 6:
                applyCertificateAuth(info, vpnProfileBase, credentials);
                break;
            case 7:
                applyPskAuth(info, vpnProfileBase);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the stored record whose profileName equals configName, or null when none matches or
     * the listing failed; a listing exception is logged, not thrown.
     */
    private VpnProfileInfo findProfile(String configName) {
        List<VpnProfileInfo> vpnConfigs = null;
        try {
            vpnConfigs = profileStore.getProfiles();
        } catch (Exception e) {
            LOG.error("Failed listing VPN profiles", e);
        }

        VpnProfileInfo existingProfile = null;
        if (vpnConfigs != null && !vpnConfigs.isEmpty()) {
            Optional<VpnProfileInfo> vpnProfileOptional = FluentStream.from(vpnConfigs)
                    .firstMatch(info -> info.profileName.equals(configName));
            if (vpnProfileOptional.isPresent()) {
                existingProfile = vpnProfileOptional.get();
            }
        }
        return existingProfile;
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Uppercases the identifier, so "p" gives 0. "L" gives 2 with certificate credentials and 1
     * otherwise; other letters go through VPN_TYPE_CODES, and an unknown one such as "Q" gives -1.
     */
    private static int resolveVpnType(VpnProfile vpnProfile) {
        String profileIdentifier = vpnProfile.getIdentifierValue().toUpperCase();
        if ("L".equals(profileIdentifier)) {
            return vpnProfile.getCredential().hasCertificateCredentials()
                    ? 2
                    : 1;
        }

        Integer typeCode = VPN_TYPE_CODES.get(profileIdentifier);
        return typeCode == null ? INVALID_TYPE : typeCode;
    }

    private void applyCertificateAuth(VpnProfileInfo info, VpnProfileBase vpnProfileBase, VpnCredentials credentials) {
        info.ipsecIdentifier = nullToEmpty(((IpsecIdentifier) vpnProfileBase).getIpsecIdentifier());
        // The path is looked up by the credentials' user name and password, not the certificate
        // name fields; a missing entry stores empty text.
        info.caCertificate = secretStore.findCertificatePath(credentials.getUserName(), credentials.getPassword()).or("");
    }

    private void applyPskAuth(VpnProfileInfo info, VpnProfileBase vpnProfileBase) {
        IpsecPskVpnType ipsecPskProfile = (IpsecPskProfile) vpnProfileBase;
        info.ipsecIdentifier = nullToEmpty(ipsecPskProfile.getIpsecIdentifier());
        info.ipsecPresharedKey = nullToEmpty(ipsecPskProfile.getIpsecPsk());
    }

    private void applySecret(VpnProfileInfo info, VpnCredentials credentials) {
        info.caCertificate = secretStore.findCertificatePath(credentials.getUserName(), credentials.getPassword()).or("");
    }

    /**
     * Type 3 reads the IPsec identifier and key; the only other caller, type 1, reads the L2TP
     * fields.
     */
    private static void applyCredentials(VpnProfileInfo info, VpnProfileBase vpnProfileBase) {
        if (info.vpnType == 3) {
            IpsecPskVpnType ipsecVpnType = (IpsecVpnType) vpnProfileBase;
            info.ipsecIdentifier = nullToEmpty(ipsecVpnType.getIpsecIdentifier());
            info.ipsecPresharedKey = nullToEmpty(ipsecVpnType.getIpsecPsk());
        } else {
            L2tpVpnProfile l2tpVpnProfile = (L2tpVpnProfile) vpnProfileBase;
            info.l2tpSecret = nullToEmpty(l2tpVpnProfile.getProfileName());
            info.ipsecPresharedKey = nullToEmpty(l2tpVpnProfile.getServerAddress());
        }
    }

    /**
     * Fills the user certificate from the certificate name and password, then the CA certificate
     * through applySecret.
     */
    private void applyCredentialSecrets(VpnProfileInfo info, VpnCredentials credentials) {
        info.userCertificate = secretStore.findCertificatePath(credentials.getCertificateName(), credentials.getCertificatePassword()).or("");
        applySecret(info, credentials);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean applyProfile(VpnProfile vpnProfile) throws FeatureException {
        int vpnType = resolveVpnType(vpnProfile);
        // resolveVpnType only returns 0 to 7 or -1, so this throw is reached only for an unknown
        // identifier.
        if (vpnType < 0 || vpnType > 8) {
            LOG.error("VPN type {{}} not supported", vpnType);
            throw new FeatureException("vpn", "VPN type not supported");
        }

        VpnProfileInfo existingProfile = findProfile(vpnProfile.getName());

        // Reusing the stored record keeps any field this call does not overwrite.
        VpnProfileInfo info = existingProfile != null ? existingProfile : new VpnProfileInfo();
        applyBaseSettings(vpnProfile, vpnType, info);

        applyGroupNames(vpnProfile, info);
        applyTypeSettings(vpnProfile, info);

        try {
            LOG.debug("Add/Create VPN profile {{}} \n/{}", vpnProfile.getName(), info);
            // The boolean from setProfile is returned as is; an exception is logged and reported
            // as false rather than thrown.
            return profileStore.setProfile(info);
        } catch (Exception e) {
            LOG.error("Failed setting VPN profile [{}], err={}", vpnProfile.getName(), e);
        }
        return false;
    }

    @Override
    public Collection<String> getAdminProfileNames() {
        try {
            return FluentStream.from(profileStore.getProfiles())
                    .transform(vpnProfileInfo -> vpnProfileInfo.profileName)
                    .toList();
        } catch (Exception e) {
            LOG.error("Failed listing VPN profiles", e);
        }
        return Collections.emptyList();
    }

    @Override
    public void deleteProfile2(String profileName) {
        try {
            // The delete status is only logged; exceptions are logged and swallowed.
            boolean deleteStatus = profileStore.deleteProfile(profileName);
            LOG.debug("VPN profile [{}] delete, status={}", profileName, deleteStatus);
        } catch (Exception e) {
            LOG.error("Failed deleting VPN profile [{}], err={}", profileName, e);
        }
    }


    /**
     * Package-private constructor that takes the store directly, letting a caller supply its own
     * AccountProvider.
     */
    StandardVpnProvider(AccountProvider profileStore, CertificateRepository2 secretStore) {
        this.profileStore = profileStore;
        this.secretStore = secretStore;
    }
}
