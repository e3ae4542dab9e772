package trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.inject.Inject;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.quaritor.ssl.AppCatalogTrustDialogActionListener;
import net.quaritor.ssl.CertVerifier;
import net.quaritor.ssl.DefaultHostnameVerifier;
import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.PermissiveTrustManager;
import net.quaritor.ssl.SspTrustDialogActionListener;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.TrustManagerStrategy;

import comm.messages.CommMessageSender;
import comm.messages.ConnectionListener;

import velbevan.MigrationFlags;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import app.agent2.PhoneIdentifiers;

/**
 * Makes the trust manager of one TLS connection: its chain is checked against the agent's trust
 * stores ({@link TrustStoreProvider}) for the server's host name, a failure is logged to the server
 * and handed to a reporter that audits it and asks the user (unless a server migration is under
 * way) with the dialog listener of the connection's kind: the App Catalog's for APP_CATALOG, the
 * deployment server's otherwise. PERMISSIVE trusts any server.
 */
public class TlsTrustManagerProvider
{
	private final TrustStoreProvider trustStoreProvider;
	private final TrustDialogManager trustDialogManager;
	private final PhoneIdentifiers deviceInfoProvider;
	private final CommMessageSender commMessageSender;
	private final AppCatalogTrustDialogActionListener appCatalogTrustDialogActionListener;
	private final SspTrustDialogActionListener sspTrustDialogActionListener;
	private final DsTrustDialogActionListener dsTrustDialogActionListener;
	private final MigrationFlags migrationState;
	private final AuditSink auditLogger;
	
	@Inject
	public TlsTrustManagerProvider(final TrustStoreProvider trustStoreProvider,
		final TrustDialogManager trustDialogManager,
		final PhoneIdentifiers deviceInfoProvider,
		final CommMessageSender commMessageSender,
		final AppCatalogTrustDialogActionListener appCatalogTrustDialogActionListener,
		final SspTrustDialogActionListener sspTrustDialogActionListener,
		final DsTrustDialogActionListener dsTrustDialogActionListener,
		final MigrationFlags migrationState,
		final AuditSink auditLogger)
	{
		this.trustStoreProvider = trustStoreProvider;
		this.trustDialogManager = trustDialogManager;
		this.deviceInfoProvider = deviceInfoProvider;
		this.commMessageSender = commMessageSender;
		this.appCatalogTrustDialogActionListener = appCatalogTrustDialogActionListener;
		this.sspTrustDialogActionListener = sspTrustDialogActionListener;
		this.dsTrustDialogActionListener = dsTrustDialogActionListener;
		this.migrationState = migrationState;
		this.auditLogger = auditLogger;
	}
	
	public TrustManager getTrustManager(final String serverHostName, final TrustManagerStrategy strategy)
	{
		return create(serverHostName, strategy);
	}
	
	public X509TrustManager create(final String hostname, final TrustManagerStrategy strategy)
	{
		if (strategy == TrustManagerStrategy.PERMISSIVE)
		{
			return new PermissiveTrustManager();
		}
		final DelegatingTrustChecker trustChecker =
			new DelegatingTrustChecker(trustStoreProvider, new DefaultHostnameVerifier(trustStoreProvider));
		return createTrustManager(trustChecker, hostname, new FailureReporter(strategy), strategy);
	}
	
	protected X509TrustManager createTrustManager(final DelegatingTrustChecker trustChecker,
		final String hostname,
		final ConnectionListener failureReporter,
		final TrustManagerStrategy strategy)
	{
		return new ErrorLoggingTrustManager(trustChecker, hostname, Collections.singleton(failureReporter),
			deviceInfoProvider, commMessageSender);
	}
	
	/** Asks the user about a chain that failed, with the listener of the connection's kind. */
	private final class FailureReporter implements ConnectionListener
	{
		private final TrustManagerStrategy strategy;
		
		FailureReporter(final TrustManagerStrategy strategy)
		{
			this.strategy = strategy;
		}
		
		@Override
		public void onCertificateError(final CertificateException e,
			final X509Certificate[] chain, final String authType, final String hostName)
		{
			auditLogger.log(new AuditEvent(new Date(), AuditEventType.HTTPS_VALIDATION,
				AuditOutcome.FAILURE, "Server certificate validation failed (" + hostName + "): " + e.getMessage()));
			if (migrationState.isMigrationInProgress())
			{
				return;
			}
			trustDialogManager.displayDialog(new CertVerifier(), chain, hostName,
				strategy == TrustManagerStrategy.APP_CATALOG
					? appCatalogTrustDialogActionListener
					: dsTrustDialogActionListener);
		}
	}
}
