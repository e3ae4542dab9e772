/*
 * Base for Knox VPN profile managers, which create, update, list and delete profiles through
 * VpnPolicy. applyProfile looks the profile up by name. If it exists with the same type code it is
 * updated in place; if the type differs it is deleted and recreated; if it does not exist it is
 * created. Creation runs buildProfile, which subclasses extend with type-specific fields, and then
 * hands the result to the profile filter, whose answer is returned.
 */
package app.vpn;

import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.feature.FeatureException;
import app.util2.Preconditions2;
import certificate.CertificateRepository2;

public abstract class VpnProfileCreator implements VpnProfileManager {
    private final VpnPolicy vpnPolicy;
    private final VpnProfileFilter profileFilter;
    private final CertificateRepository2 certificateRepository;

    protected VpnProfileCreator(VpnPolicy vpnPolicy, VpnProfileFilter profileFilter, CertificateRepository2 certificateRepository) {
        this.vpnPolicy = vpnPolicy;
        this.profileFilter = profileFilter;
        this.certificateRepository = certificateRepository;
    }

    /**
     * A profile counts as present whenever the policy returns any id for the name; null means
     * absent.
     */
    private boolean profileExists(String profileName) {
        return getVpnPolicy().getId(profileName) != null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean applyProfile(VpnProfile vpnProfile) throws FeatureException {
        Preconditions2.checkNotNull(vpnProfile);
        String profileName = vpnProfile.getName();

        if (profileExists(profileName)) {
            // Example: a stored type "C" against a new profile whose identifier value is "N" takes
            // the delete-and-create branch.
            String type = getVpnPolicy().getType(profileName);

            if (type.equals(vpnProfile.getIdentifierValue())) {
                // An update always reports success, since updateProfile returns nothing to check.
                updateProfile(vpnProfile);
                return true;
            } else {
                getVpnPolicy().deleteProfile(profileName);
                return createProfile(vpnProfile);
            }
        }

        return createProfile(vpnProfile);
    }

    /**
     * Only names the policy marks as admin profiles are returned. A null list yields an empty set,
     * and duplicate names collapse into one entry.
     */
    @Override
    public Collection<String> getAdminProfileNames() {
        String[] vpnProfiles = getVpnPolicy().getVpnList();
        Set<String> names = new HashSet<>();

        if (vpnProfiles != null) {
            for (String profile : vpnProfiles) {
                if (getVpnPolicy().isAdminProfile(profile)) {
                    names.add(profile);
                }
            }
        }

        return names;
    }

    @Override
    public void deleteProfile2(String pVpnProfile) {
        getVpnPolicy().deleteProfile(pVpnProfile);
    }

    /**
     * Sets fields on a profile object before it is created. Each certificate path is looked up
     * only when that kind of credential is present, and a path that is not found leaves null.
     */
    protected final void applyCertificates(VpnAdminProfile profile, VpnCredentials credentials) {
        if (credentials.hasUserCredentials()) {
            profile.ipsecCaCertificate = certificateRepository.findCertificatePath(credentials.getUserName(), credentials.getPassword()).orNull();
        }

        if (credentials.hasCertificateCredentials()) {
            profile.ipsecUserCertificate = certificateRepository.findCertificatePath(credentials.getCertificateName(), credentials.getCertificatePassword()).orNull();
        }
    }

    /**
     * Copies only the name, server, user name and password. Subclasses call this first, then add
     * their protocol type and extras.
     */
    protected VpnAdminProfile buildProfile(VpnProfile vpnProfile) {
        VpnAdminProfile profile = newProfile();
        profile.profileName = vpnProfile.getName();
        profile.serverName = vpnProfile.getServerInfo().getServerName();
        profile.userName = vpnProfile.getServerInfo().getUserName();
        profile.userPassword = vpnProfile.getServerInfo().getPassword();
        return profile;
    }

    protected boolean createProfile(VpnProfile vpnProfile) throws FeatureException {
        VpnAdminProfile profile = buildProfile(vpnProfile);
        return profileFilter.createProfile(profile);
    }

    protected CertificateRepository2 getCertificateStore() {
        return certificateRepository;
    }

    VpnAdminProfile newProfile() {
        return new VpnAdminProfile();
    }

    protected VpnPolicy getVpnPolicy() {
        return vpnPolicy;
    }

    /**
     * Changes only the server name and the qualified user name on an existing profile; the
     * password is not set here.
     */
    protected void updateProfile(VpnProfile vpnProfile) {
        vpnPolicy.setServerName(vpnProfile.getName(), vpnProfile.getServerInfo().getServerName());
        vpnPolicy.setUserName(vpnProfile.getName(), vpnProfile.getQualifiedUsername());
    }

    /**
     * Unlike applyCertificates, this writes to an existing profile by name. It always sets both
     * certificates, passing null for a kind whose credentials are absent or whose path is not
     * found.
     */
    protected final void applyIpsecCertificates(String profileName, VpnCredentials credentials) {
        String caAlias = credentials.hasUserCredentials() ? certificateRepository.findCertificatePath(credentials.getUserName(),
                credentials.getPassword()).orNull() : null;
        getVpnPolicy().setIPSecCaCertificate(profileName, caAlias);

        String userAlias = credentials.hasCertificateCredentials() ? certificateRepository.findCertificatePath(credentials.getCertificateName(),
                credentials.getCertificatePassword()).orNull() : null;
        getVpnPolicy().setIPSecUserCertificate(profileName, userAlias);
    }
}
