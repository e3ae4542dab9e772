/*
 * Supplies the TLS key and trust configuration. Each getTrustStore call rebuilds the trust store
 * by copying certificates from the currently active certificate stores into a fresh in-memory
 * KeyStore. Values read from settings and from RootCertificateStorage decide host name checking,
 * expiry checking and use of the default store. The TLS mode is a bit field whose flag values are
 * the constants below, and CertificateFailureReporter reads the same two public flags. The two
 * enable switches affect only trust stores built after they change.
 */
package trust;

import app.certificate.ClientCertificateManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.ssl.AppCatalogUserTrustedPKI;
import net.quaritor.ssl.KeyStorePasswordProvider;
import net.quaritor.ssl.KeyStorePasswordProvider.KeyStorePassword;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.KeyStoreConfig;

public class TrustStoreProvider implements KeyStoreConfig
{
	
	/**
	 * Flags may combine. Mode 3 selects both PKI stores, while mode 5 selects the flag-1 store and
	 * also turns on the default store.
	 */
	public static final int MOBICONTROL_PKI_MODE = 1;
	public static final int ENTERPRISE_PKI_MODE = 2;
	private static final int CLIENT_CERTIFICATE_MODE = 4;
	
	private static final Logger LOG = LoggerFactory.getLogger(TrustStoreProvider.class);
	
	//Settings key of the TLS option in the comm branch of settings
	private static final SettingsKey COMM_TLS_SETTING = SettingsKey.of("Comm", "TLS");
	//Settings key of the Common Criteria option in the security profile branch of settings
	private static final SettingsKey COMMON_CRITERIA_SETTING = SettingsKey.of("SecurityProfile", "CommonCriteriaEnabled");
	
	
	/**
	 * Starts false, while the deployment server store starts enabled.
	 */
	private boolean appCatalogStoreEnabled;
	private boolean deploymentServerStoreEnabled=true;
	
	private final CertificateStore appCatalogStore;
	private final CertificateStore deploymentServerStore;
	private final CertificateStore enterpriseStore;
	private final CertificateStore mobiControlStore;
	
	private final ClientCertificateManager keyStoreProvider;
	private final RootCertificateStorage rootCertificateStorage;
	private final KeyStorePasswordProvider keyStorePasswordProvider;
	private final SettingsStorage settings;
	
	@Inject
	public TrustStoreProvider(
		@AppCatalogUserTrustedPKI final CertificateStore appCatalogStore,
		@DeploymentServerUserTrustedPKI final CertificateStore deploymentServerStore,
		@EnterprisePKI final CertificateStore enterpriseStore,
		@MobiControlPKI final CertificateStore mobiControlStore,
		final RootCertificateStorage rootCertificateStorage,
		final ClientCertificateManager keyStoreProvider,
		final KeyStorePasswordProvider keyStorePasswordProvider,
		final SettingsStorage settings)
	{
		this.appCatalogStore = appCatalogStore;
		this.deploymentServerStore = deploymentServerStore;
		this.enterpriseStore = enterpriseStore;
		this.mobiControlStore = mobiControlStore;
		this.rootCertificateStorage = rootCertificateStorage;
		this.keyStoreProvider = keyStoreProvider;
		this.keyStorePasswordProvider = keyStorePasswordProvider;
		this.settings = settings;
	}
	
	private static void copyCertificates(final KeyStore source, final KeyStore target) throws KeyStoreException
	{
		// Trusted certificate entries are copied as they are. A key entry contributes only the
		// first certificate of its chain, and non-X.509 certificates are skipped. Copies keep
		// their alias, so an alias repeated in a later store replaces the earlier certificate in
		// the target.
		for (final Enumeration<String> aliases = source.aliases(); aliases.hasMoreElements(); )
		{
			final String alias = aliases.nextElement();
			if (source.isCertificateEntry(alias))
			{
				final Certificate cert = source.getCertificate(alias);
				if (cert instanceof X509Certificate)
				{
					target.setCertificateEntry(alias, cert);
				}
			}
			else
			{
				if (source.isKeyEntry(alias))
				{
					final Certificate[] chain = source.getCertificateChain(alias);
					if (chain != null && chain.length > 0)
					{
						final Certificate cert = chain[0];
						if (cert instanceof X509Certificate)
						{
							target.setCertificateEntry(alias, cert);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores are listed in the order enterprise, flag-1 PKI, deployment server, app catalog. When
	 * aliases repeat, this order decides which certificate remains in the built trust store.
	 */
	private List<CertificateStore> getActiveStores()
	{
		final int tlsMode = rootCertificateStorage.getTlsMode();
		final List<CertificateStore> stores = new ArrayList<>();
		if ((tlsMode & ENTERPRISE_PKI_MODE) != 0)
		{
			stores.add(enterpriseStore);
		}
		if ((tlsMode & MOBICONTROL_PKI_MODE) != 0)
		{
			stores.add(mobiControlStore);
		}
		if (deploymentServerStoreEnabled)
		{
			stores.add(deploymentServerStore);
		}
		if (appCatalogStoreEnabled)
		{
			stores.add(appCatalogStore);
		}
		return stores;
	}
	
	/**
	 * @see KeyStoreConfig#getPassword()
	 */
	@Override
	public char[] getPassword()
	{
		KeyStorePassword password = keyStorePasswordProvider.getPassword();
		if (password == null)
		{
			KeyStorePassword.clear(password);
			return null;
		}
		try
		{
			// The caller receives its own copy, because the provider's password array is cleared
			// in the finally block before the method returns.
			return Arrays.copyOf(password.password(), password.password().length);
		}
		finally
		{
			KeyStorePassword.clear(password);
		}
	}
	
	/**
	 * @see KeyStoreConfig#getKeyStore()
	 */
	@Override
	public KeyStore getKeyStore()
	{
		return keyStoreProvider.loadClientKeyStore();
	}
	
	/**
	 * @see KeyStoreConfig#getTrustStore()
	 */
	@Override
	public KeyStore getTrustStore()
	{
		KeyStore ks = null;
		// One password opens every active store. It is cleared once copying ends, whether copying
		// succeeded or failed.
		KeyStorePassword passwordFromFile = keyStorePasswordProvider.getPassword();
		try
		{
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty store, so the result holds only certificates
			// copied from the active stores.
			ks.load(null, null);
			for (CertificateStore store : getActiveStores())
			{
				copyCertificates(store.getKeyStore(passwordFromFile), ks);
			}
		}
		catch (final KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e)
		{
			// On failure the error is logged and whatever store was built so far is returned. That
			// is null if the KeyStore instance could not be created, and otherwise it may hold the
			// certificates of only some stores.
			LOG.error("failed to create local KeyStore", e);
		}
		finally
		{
			KeyStorePassword.clear(passwordFromFile);
		}
		return ks;
	}
	
	/**
	 * @return whether the Common Criteria option is enabled in settings
	 */
	@Override
	public boolean isLenient()
	{
		// A missing setting counts as disabled.
		return settings.getValue(COMMON_CRITERIA_SETTING).getBoolean().or(false);
	}
	
	/**
	 * Host names are verified unless the root certificate is user trusted
	 * and the Common Criteria option is disabled.
	 */
	@Override
	public boolean isVerifyHostname()
	{
		// For example, a user-trusted root with Common Criteria off gives false, and turning
		// Common Criteria on brings verification back.
		return (rootCertificateStorage.isUserTrusted() && !isLenient())
			? false : true;
	}
	
	/**
	 * @see KeyStoreConfig#isCheckExpiry()
	 */
	@Override
	public boolean isCheckExpiry()
	{
		// Expiry checking follows the Comm TLS setting and stays on when that setting is absent.
		return settings.getValue(COMM_TLS_SETTING).getBoolean().or(true);
	}
	
	/**
	 * @see KeyStoreConfig#isUseDefaultStore()
	 */
	@Override
	public boolean isUseDefaultStore()
	{
		// For example, modes 4 through 7 enable the default store, while modes 1 to 3 do not.
		return (rootCertificateStorage.getTlsMode() & CLIENT_CERTIFICATE_MODE) != 0;
	}
	
	public boolean isAppCatalogStoreEnabled()
	{
		return appCatalogStoreEnabled;
	}
	
	public boolean isDeploymentServerStoreEnabled()
	{
		return deploymentServerStoreEnabled;
	}
	
	public boolean saveCommonCriteriaEnabled(final boolean value)
	{
		// Returns the result reported by the settings storage for the write.
		return settings.setValue(COMMON_CRITERIA_SETTING, StorageValue.of(value));
	}
	
	public void setAppCatalogStoreEnabled(final boolean appCatalogStoreEnabled)
	{
		// Takes effect from the next getTrustStore call, since getActiveStores reads the flag each
		// time it runs.
		this.appCatalogStoreEnabled = appCatalogStoreEnabled;
	}
	
	public void setDeploymentServerStoreEnabled(final boolean deploymentServerStoreEnabled)
	{
		this.deploymentServerStoreEnabled = deploymentServerStoreEnabled;
	}
}
