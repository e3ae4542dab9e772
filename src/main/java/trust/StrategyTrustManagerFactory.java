/*
 * Chooses the trust manager implementation for each connection strategy. The UNIFIED strategy gets
 * a RootedChainTrustManager, and every other strategy is handed to TlsTrustManagerProvider. All
 * constructor arguments except rootCertificateStorage are passed on to the parent unchanged.
 */
package trust;

import java.util.Collections;

import javax.inject.Inject;
import javax.net.ssl.X509TrustManager;

import net.quaritor.ssl.AppCatalogTrustDialogActionListener;
import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.SspTrustDialogActionListener;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.TrustManagerStrategy;

import comm.messages.CommMessageSender;
import comm.messages.ConnectionListener;

import velbevan.MigrationFlags;

import audit.AuditSink;

import app.agent2.PhoneIdentifiers;

/**
 * Creates a {@link RootedChainTrustManager} for the UNIFIED {@link TrustManagerStrategy},
 * otherwise the trust manager of the parent provider.
 * RootCertificateStorage is injected so the MC root certificates can be checked
 * when the issuer is not found in the default trust store.
 */
public class StrategyTrustManagerFactory extends TlsTrustManagerProvider
{
	/**
	 * Set once in the constructor; only createTrustManager reads it, to pass it on to each
	 * RootedChainTrustManager.
	 */
	RootCertificateStorage rootCertificateStorage;
	
	@Inject
	public StrategyTrustManagerFactory(final TrustStoreProvider trustStoreProvider,
		final TrustDialogManager trustDialogManager,
		final PhoneIdentifiers deviceInfoProvider,
		final CommMessageSender commMessageSender,
		final AppCatalogTrustDialogActionListener appCatalogTrustDialogActionListener,
		final SspTrustDialogActionListener sspTrustDialogActionListener,
		final DsTrustDialogActionListener dseTrustDialogActionListener,
		final RootCertificateStorage rootCertificateStorage,
		MigrationFlags migrationState,
		final AuditSink auditLogger)
	{
		
		super(trustStoreProvider,
			trustDialogManager,
			deviceInfoProvider,
			commMessageSender,
			appCatalogTrustDialogActionListener,
			sspTrustDialogActionListener,
			dseTrustDialogActionListener,
			migrationState,
			auditLogger);
		this.rootCertificateStorage = rootCertificateStorage;
	}
	
	@Override
	protected X509TrustManager createTrustManager(final DelegatingTrustChecker trustChecker,
		final String hostname,
		final ConnectionListener failureReporter,
		final TrustManagerStrategy strategy)
	{
		if (strategy == TrustManagerStrategy.UNIFIED)
		{
			// The hostname goes where RootedChainTrustManager expects its provider name. The
			// single failure reporter becomes a one-element listener set, so that reporter is the
			// only listener told about failures.
			return new RootedChainTrustManager(trustChecker, hostname,
				Collections.singleton(failureReporter),
				rootCertificateStorage);
		}
		else
		{
			// Every strategy other than UNIFIED falls through to the parent here, and so does a
			// null strategy, since null never equals UNIFIED.
			return super.createTrustManager(trustChecker, hostname, failureReporter, strategy);
		}
	}
}
