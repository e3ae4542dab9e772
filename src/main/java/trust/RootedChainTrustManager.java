/*
 * Server trust manager that refuses SHA1-signed chains before running the parent's normal
 * validation. A self-issued last certificate in the chain is set aside, and each remaining
 * certificate is checked for a SHA1 signature. The issuer of the topmost remaining certificate is
 * searched first among the platform's default trusted issuers and then among the hex-encoded root
 * certificates held by RootCertificateStorage. Only an issuer found in that second source is
 * itself tested for SHA1.
 */
package trust;

import com.google.common.base.Optional;

import app.util2.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DelegatingX509TrustManager;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.SslSha1SignatureCertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.ConnectionListener;

public class RootedChainTrustManager extends DelegatingX509TrustManager
{
	/**
	 * Signature OID that isSha1Signed treats as SHA1, in addition to algorithm names that contain
	 * SHA1_ALGORITHM.
	 */
	private static final String SHA1_WITH_DSA_OID = "1.2.840.10040.4.3";
	private static final String SHA1_ALGORITHM = "sha1";
	private static final Logger LOG = LoggerFactory.getLogger(RootedChainTrustManager.class);
	
	private final RootCertificateStorage rootCertificateStorage;
	
	@Inject
	public RootedChainTrustManager(final DelegatingTrustChecker customTrustChecker, final String providerName,
		final Set<ConnectionListener> connectionListeners,
		final RootCertificateStorage rootCertificateStorage)
	{
		super(customTrustChecker, providerName, connectionListeners);
		this.rootCertificateStorage = rootCertificateStorage;
	}
	
	private static List<X509Certificate> toCertificates(final Collection<String> rootCertsInHex)
		throws CertificateException
	{
		// Keeps the input order. One unparsable entry aborts the whole conversion with a
		// CertificateException.
		final List<X509Certificate> certs = new ArrayList<>(rootCertsInHex.size());
		for (final String hex : rootCertsInHex)
		{
			certs.add(parseCertificate(hex));
		}
		return certs;
	}
	
	static X509Certificate parseCertificate(final String rootCertInHex) throws CertificateException
	{
		X509Certificate cert;
		try
		{
			// The hex text is turned into raw bytes and handed to the standard X.509 certificate
			// factory.
			final byte[] input = HexUtils.hexToBytes(rootCertInHex);
			final InputStream bais = new ByteArrayInputStream(input);
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(bais);
		}
		catch (CertificateException cfe)
		{
			LOG.error("Failed to convert HEX to X509 Certificate.", cfe);
			// The failure is logged and rewrapped, so callers see a CertificateException whose
			// cause is the factory's exception.
			throw new java.security.cert.CertificateException(cfe);
		}
		return cert;
	}
	
	private static Optional<X509Certificate> findIssuer(final List<X509Certificate> storeCertificates, final X509Certificate chainCert)
	{
		Optional<X509Certificate> issuer = Optional.absent();
		
		for (final X509Certificate cert : storeCertificates)
		{
			// A candidate must name the chain certificate's issuer as its own subject and also
			// have a public key that verifies the chain certificate's signature. A name match
			// whose signature check fails is skipped, and the search goes on.
			if (chainCert.getIssuerDN().equals(cert.getSubjectDN()))
			{
				// verify PublicKey against chainCert
				try
				{
					chainCert.verify(cert.getPublicKey());
					issuer = Optional.of(cert);
					// The first verified candidate wins; if none verifies, absent is returned.
					break;
				}
				catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException
					| SignatureException e)
				{
					//verify failed, not the root
					LOG.debug("Not the root");
				}
			}
		}
		return issuer;
	}
	
	private static X509Certificate[] removeRootCertificate(final X509Certificate[] chain)
	{
		X509Certificate[] leftoverChain = chain;
		final X509Certificate last = chain[chain.length - 1];
		// Only a self-issued last certificate is removed, judged by equal issuer and subject
		// names. For example, [leaf, intermediate, root] becomes [leaf, intermediate], while
		// [leaf, intermediate] is returned as it is.
		if (last.getIssuerDN().equals(last.getSubjectDN()))
		{
			// contains root.. so cut it off
			LOG.debug("Cut root from the chain");
			leftoverChain = Arrays.copyOf(chain, chain.length - 1);
		}
		return leftoverChain;
	}
	
	private static boolean isSha1Signed(final X509Certificate certificate)
	{
		// For example, "SHA1withRSA" lowercases to "sha1withrsa", which contains "sha1", while
		// "SHA256withRSA" does not.
		return certificate.getSigAlgName().toLowerCase()
			.contains(SHA1_ALGORITHM)
			|| SHA1_WITH_DSA_OID.equalsIgnoreCase(certificate.getSigAlgOID());
	}
	
	private void checkRootAlgorithm(final X509Certificate root) throws
		java.security.cert.CertificateException
	{
		// If the default issuers cannot be read, this list stays empty and the search falls
		// through to the stored root certificates.
		List<X509Certificate> storeCertificates = new ArrayList<>();
		try
		{
			final X509Certificate[] defaultIssuers = getDefaultRootCertificates();
			storeCertificates = Arrays.asList(defaultIssuers);
		}
		catch (NoSuchAlgorithmException | KeyStoreException e)
		{
			LOG.error("Failed to get the default keystore root certificates", e);
		}
		
		Optional<X509Certificate> certificate = findIssuer(storeCertificates, root);
		// An issuer found among the default trusted issuers ends the check without a SHA1 test on
		// that issuer.
		if (!certificate.isPresent())
		{
			// if not found check root cert store
			final Collection<String> rootCertInHex = rootCertificateStorage.getMcRootCertsFromStorage();
			// Every stored hex entry is parsed here, so one malformed stored certificate makes the
			// whole check throw.
			certificate = findIssuer(toCertificates(rootCertInHex), root);
			if (certificate.isPresent())
			{
				rejectSha1Certificate(certificate.get());
			}
			else
			{
				LOG.debug("Could not find root certificate to check algorithm");
			}
		}
	}
	
	private static void rejectSha1Certificate(final X509Certificate cert) throws SslSha1SignatureCertificateException
	{
		if (isSha1Signed(cert))
		{
			throw new SslSha1SignatureCertificateException("Chain contains SHA1 algorithm which is deprecated");
		}
	}
	
	static void rejectSha1Chain(final X509Certificate[] chain)
		throws SslSha1SignatureCertificateException
	{
		for (final X509Certificate cert : chain)
		{
			rejectSha1Certificate(cert);
		}
	}
	
	/**
	 * Rejects chains that contain a SHA1 signed certificate. The issuer of the last certificate
	 * below the root is looked up in the default trust store and, if missing there, in the
	 * {@link RootCertificateStorage}; an issuer found there is rejected as well when it is SHA1 signed.
	 * Afterwards the normal validation runs.
	 *
	 * @throws CertificateException
	 */
	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType)
	throws CertificateException
	{
		// An empty chain has no certificate to check, so it is rejected before any index into it.
		if (chain.length == 0)
		{
			// we can expect a chain here
			LOG.error("We received an empty certificate chain.");
			throw new java.security.cert.CertificateException();
		}
		
		final X509Certificate[] leftoverChain = removeRootCertificate(chain);
		// A lone self-signed certificate leaves nothing below the root: it is its own last certificate.
		final X509Certificate root = leftoverChain.length > 0 ? leftoverChain[leftoverChain.length - 1] : chain[0];
		// For example, with [leaf, intermediate, root] the leaf and intermediate are SHA1-checked,
		// the intermediate's issuer is looked up, and the trimmed root gets no SHA1 test here.
		rejectSha1Chain(leftoverChain);
		checkRootAlgorithm(root);
		// The parent receives the original, untrimmed chain.
		super.checkServerTrusted(chain, authType);
	}
	
	X509Certificate[] getDefaultRootCertificates() throws NoSuchAlgorithmException, KeyStoreException
	{
		final TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initializing with a null KeyStore makes the factory use the platform's default trust
		// store. The first trust manager it returns is cast to X509TrustManager.
		tmFactory.init((KeyStore) null);
		
		final X509TrustManager trustManager = (X509TrustManager) tmFactory.getTrustManagers()[0];
		return trustManager.getAcceptedIssuers();
	}
}
