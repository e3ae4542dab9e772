/*
 * Reacts to a failed server certificate check by deciding whether to show a trust dialog for the
 * presented chain and then writing two failure audit events. The TLS mode from
 * RootCertificateStorage selects which of the two injected PKI stores count, using the bit flags
 * defined in TrustStoreProvider. The dialog receives the injected DS action listener, so the
 * user's choice is handled there.
 */
package trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.ssl.CertVerifier;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.TrustDialogActionListener;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.ConnectionListener;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

public class CertificateFailureReporter implements ConnectionListener
{
	private static final Logger LOG = LoggerFactory.getLogger(CertificateFailureReporter.class);
	
	private final TrustDialogManager trustDialogManager;
	private final CertificateStore enterpriseStore;
	private final CertificateStore mobiControlStore;
	private final RootCertificateStorage rootCertificateStorage;
	private final TrustDialogActionListener dsTrustDialogActionListener;
	private final AuditSink auditLogger;
	
	@Inject
	public CertificateFailureReporter(final TrustDialogManager trustDialogManager,
		@EnterprisePKI final CertificateStore enterpriseStore,
		@MobiControlPKI final CertificateStore mobiControlStore,
		final RootCertificateStorage rootCertificateStorage,
		final DsTrustDialogActionListener dsTrustDialogActionListener,
		final AuditSink auditLogger)
	{
		this.trustDialogManager = trustDialogManager;
		this.enterpriseStore = enterpriseStore;
		this.mobiControlStore = mobiControlStore;
		this.rootCertificateStorage = rootCertificateStorage;
		this.dsTrustDialogActionListener = dsTrustDialogActionListener;
		this.auditLogger = auditLogger;
	}
	
	private String describeChain(final X509Certificate[] x509Certificates)
	{
		// The audit text describes only the first certificate of the array. An empty array gives
		// an empty description instead of an index error.
		if (x509Certificates.length == 0)
			return "";
		
		return new StringBuilder()
			.append("Issued by: ")
			.append(x509Certificates[0].getIssuerX500Principal().getName())
			.append(", ")
			.append("SubjectName: ")
			.append(x509Certificates[0].getSubjectX500Principal().getName())
			.toString();
	}
	
	@Override
	public void onCertificateError(
		final CertificateException failedForCertificateException, final X509Certificate[] x509Certificates,
		final String authType, final String authHost)
	{
		final boolean isCertTimeIncorrect;
		final int tlsMode = rootCertificateStorage.getTlsMode();
		final List<CertificateStore> stores = new ArrayList<CertificateStore>();
		// For example, mode 3 sets both flags, so the enterprise store and then the other PKI
		// store are checked. Mode 0 selects none, which leaves certificateImported false.
		if ((tlsMode & TrustStoreProvider.ENTERPRISE_PKI_MODE) != 0)
		{
			stores.add(enterpriseStore);
		}
		
		if ((tlsMode & TrustStoreProvider.MOBICONTROL_PKI_MODE) != 0)
		{
			stores.add(mobiControlStore);
		}
		boolean certificateImported = false;
		// The loop stops at the first selected store that holds at least one certificate.
		for (final CertificateStore certificateStore : stores)
		{
			if (certificateStore.size() > 0)
			{
				certificateImported = true;
				break;
			}
		}
		final CertVerifier certVerifier = new CertVerifier();
		// A chain whose validity period has not started or has already passed counts as a time
		// problem, even when certificates are imported.
		isCertTimeIncorrect = certVerifier.isCertificateChainTimeInvalid(x509Certificates)
			|| certVerifier.isCertificateChainExpired(x509Certificates);
		
		// The dialog appears when no selected store holds a certificate or when the chain's
		// validity time is wrong. Otherwise only the audit events follow.
		if (!certificateImported || isCertTimeIncorrect)
		{
			LOG.debug("hasCerts={} isCertTimeIncorrect={}", certificateImported, isCertTimeIncorrect);
			trustDialogManager.displayDialog(certVerifier, x509Certificates, authHost, dsTrustDialogActionListener);
		}
		
		// Audit logging
		auditLogger.log(new AuditEvent(new Date(), AuditEventType.HTTPS_VALIDATION, AuditOutcome.FAILURE,
			"Server certificate validation failed. " + describeChain(x509Certificates)));
		
		// Like the validation event before it, this event is written on every call, whether or not
		// a dialog was shown. It records the host and the exception's message, each event with its
		// own current timestamp.
		auditLogger.log(new AuditEvent(new Date(), AuditEventType.INITIATION_OR_TERMINATION_OF_TRUSTED_CHANNEL, AuditOutcome.FAILURE,
			"Failed to connect to server (" + authHost + "): " + failedForCertificateException.getMessage()));
	}
	
}
