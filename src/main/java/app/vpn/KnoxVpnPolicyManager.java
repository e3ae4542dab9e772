/*
 * Turns a VpnProfile into a NetMotion ManagedProfile, and saves, lists and deletes such profiles
 * through NetMotionVpnManager. applyProfile deletes any existing profile with the same name, then
 * builds the new one with buildProfile. buildProfile fills in the name, server, identifier and
 * flags, and hands credential and certificate settings to applyCredentials. Certificates are found
 * in CertificateRepository2, and their content and password are read through CertificateStore2.
 * Profile errors surface as FeatureException from applyProfile, while listing and deletion log
 * them and carry on.
 */
package app.vpn;

import app.certificate.StringCipher;
import app.feature.FeatureException;
import app.util2.StringUtils;
import certificate.CertificateMetadata;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import com.google.inject.Inject;
import com.nmwco.mobility.client.sdk.profile.ManagedProfile;
import com.nmwco.mobility.client.sdk.profile.ManagedProfileException;

import java.util.Collection;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnoxVpnPolicyManager implements VpnProfileManager {
	private static final Logger LOG = LoggerFactory.getLogger(KnoxVpnPolicyManager.class);
	private final CertificateRepository2 certificateStore;
	private final CertificateStore2 certificateMapper;
	private final NetMotionVpnManager service;

	@Inject
	public KnoxVpnPolicyManager(NetMotionVpnManager service, CertificateRepository2 certificateStore,
	  CertificateStore2 certificateMapper) {
		this.certificateStore = certificateStore;
		this.certificateMapper = certificateMapper;
		this.service = service;
	}

	/**
	 * Each string field is set only when non-empty, so builder defaults stay for missing values.
	 * The identifier and host info are cast to IpsecPskType and NativeVpnType, so a profile
	 * holding other types fails with ClassCastException.
	 */
	private ManagedProfile buildProfile(VpnProfile profile) throws VpnException.Profile {
		ManagedProfile.Builder builder = new ManagedProfile.Builder();
		String name = profile.getName();
		if (StringUtils.isNotEmpty(name))
			builder.setName(name);
		String server = profile.getServerInfo().getServerName();
		if (StringUtils.isNotEmpty(server))
			builder.setServer(server);
		IpsecPskType identifier = (IpsecPskType) profile.getIdentifier();
		String eapHostSuffix = identifier.getIdentifier();
		if (StringUtils.isNotEmpty(eapHostSuffix))
			builder.setEapHostSuffix(eapHostSuffix);
		builder.setEapValidate(identifier.isPskEnabled());
		NativeVpnType loggingConfig = (NativeVpnType) profile.getHostInfo();
		// suppressWarnings takes the host info's isUserAuth flag, and loggingEnabled takes its
		// isCertificateAuth flag.
		builder.setSuppressWarnings(loggingConfig.isUserAuth()).setLoggingEnabled(loggingConfig.isCertificateAuth());
		applyCredentials(builder, profile);
		// Builder failures are rewrapped so that callers only ever see VpnException.Profile.
		try {
			return builder.createProfile();
		} catch (ManagedProfileException e) {
			throw new VpnException.Profile(e.getMessage(), e);
		}
	}

	private void applyCredentials(ManagedProfile.Builder builder, VpnProfile profile) throws VpnException.Profile {
		String password = profile.getServerInfo().getPassword();
		// The stored password is decrypted with StringCipher before it reaches the builder. A
		// decryption failure reported as IllegalArgumentException is rethrown as
		// VpnException.Profile.
		if (!StringUtils.isEmpty(password)) {
			try {
				builder.setPassword(StringCipher.decrypt(password, false));
			} catch (IllegalArgumentException e) {
				throw new VpnException.Profile("failed to decrypt password.", e);
			}
		}
		VpnSettings settings = profile.getServerInfo();
		String username = settings.getUserName();
		if (StringUtils.isNotEmpty(username))
			builder.setUsername(username);
		String domain = settings.getUserDomain();
		if (StringUtils.isNotEmpty(domain))
			builder.setDomain(domain);
		// The user certificate is looked up by the credential's certificate name and certificate
		// password. The CA certificate is looked up by the credential's user name and password.
		// When a lookup returns null, the matching builder setter is skipped.
		VpnCredentials credentials = profile.getCredential();
		// set user certificate
		CertificateMetadata userCertificate = certificateStore.getCertificateByAliasAndType(credentials.getCertificateName(),
			credentials.getCertificatePassword());
		LOG.debug("userCertificateMetadata: {}", userCertificate);
		if (userCertificate != null)
			builder.setUserCertificate(certificateMapper.getContent(userCertificate),
				certificateMapper.getPassword(userCertificate));
		// set CA certificate
		CertificateMetadata caCertificate = certificateStore.getCertificateByAliasAndType(credentials.getUserName(),
			credentials.getPassword());
		LOG.debug("caCertificateMetadata: {}", caCertificate);
		if (caCertificate != null)
			builder.setCACertificate(certificateMapper.getContent(caCertificate));
	}

	@Override
	public boolean isSupported() {
		return service.isNetMotionInstalled();
	}

	@Override
	public boolean applyProfile(VpnProfile profile) throws FeatureException {
		try {
			String name = profile.getName();
			// Names are fetched fresh from the service on each call. If listing fails, the
			// collection comes back empty, so deletion is skipped and saving still goes ahead.
			if (getAdminProfileNames().contains(name)) {
				LOG.debug("VPN profile '{}' already exists. Deleting it.", name);
				deleteProfile2(name);
			}
			// A VpnException.Profile from buildProfile or saveProfile is caught below, so true is
			// returned only when saving completes.
			service.saveProfile(buildProfile(profile));
			return true;
		} catch (VpnException.Profile e) {
			throw new FeatureException("vpn", String.format("NetMotion connection configuration failed. %s",
				e.getMessage()), e);
		}
	}

	@Override
	public Collection<String> getAdminProfileNames() {
		Collection<String> collection = new LinkedList<>();
		try {
			for (ManagedProfile profile : service.getConfigurations2())
				collection.add(profile.getProfileName());
		} catch (VpnException.Profile e) {
			LOG.error("failed to get managed profiles {}", e.getMessage());
		}
		return collection;
	}

	@Override
	public void deleteProfile2(String profileName) {
		LOG.debug("profileName: {}", profileName);
		try {
			// Every profile with a matching name is stopped and then removed, so duplicates are
			// all cleared. A null profileName throws NullPointerException on the first comparison.
			// A service error is logged and ends the loop without reaching the caller.
			for (ManagedProfile profile : service.getConfigurations2()) {
				if (profileName.equals(profile.getProfileName())) {
					LOG.debug("matching managedProfile: {}", profile);
					service.stopProfile(profile);
					service.removeProfile(profile);
				}
			}
		} catch (VpnException.Profile e) {
			LOG.error("failed to delete VPN profile: {} {}", profileName, e.getMessage());
		}
	}
}
