/*
 * Applies an account while tracking a key built from its signature and sync schedule, kept in
 * CertMappingStore under the account id. When a mapping already exists and the key has changed, it
 * stores the new key, removes the native account and creates it again; an unchanged key leads to
 * an in-place update. With no mapping it stores the key and creates the account. It reuses the
 * base processor's create, update and removal steps, so only the choice between them differs.
 */
package app.exchange;

import policy.feature.ApplyResult;

import app.messagebus.MessageBus;
import ds.message.BusMessageFactory;
import email.EmailAccountIdMappingDao;
import email.exchange.AccountFactory;
import email.exchange.FullExchangeAccount;
import email.pending.EmailPendingActionManager;
import email.sync.EmailAccountException;
import email.sync.EmailAccountService;
import installation.EventReporter;
import strings.StringRetriever;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateAwareExchangeProcessor extends ExchangeAccountProcessor
{
	private static final Logger LOG = LoggerFactory.getLogger(CertificateAwareExchangeProcessor.class);
	private final CertMappingStore certificates;

	@Inject
	public CertificateAwareExchangeProcessor(EmailAccountService emailAccountService,
		EmailAccountIdMappingDao accountRepository,
		EmailPendingActionManager pendingActionManager,
		MessageBus messageBus,
		FeatureReportService statusReporter,
		StringRetriever messages,
		BusMessageFactory errorFactory,
		CertMappingStore certificates,
		AccountFactory accountFactory,
		EventReporter payloadStatusTracker)
	{
		super(emailAccountService, accountRepository, pendingActionManager, messageBus,
			statusReporter, messages, errorFactory, accountFactory, payloadStatusTracker);
		this.certificates = certificates;
	}

	/**
	 * Joins the two values with no separator, and only the joined text is compared later.
	 */
	private static String getCertificateKey(FullExchangeAccount account)
	{
		return account.getSignature() + account.getSyncSchedule();
	}

	/**
	 * Compares the key stored for this account id with a freshly built one; a true result drives
	 * the remove-and-recreate path in applyAccount.
	 */
	private boolean hasCertificateChanged(FullExchangeAccount account)
	{
		String originalCertString = certificates.getMapping(account.getId());
		String newCertString = getCertificateKey(account);
		if (!originalCertString.equals(newCertString))
		{
			LOG.debug("exchange certificate changed from: {} to {} for Account ID {}",
				originalCertString, newCertString, account.getId());
			return true;
		}
		else
		{
			LOG.debug("exchange certificate {} not changed for Account ID {}", originalCertString, account.getId());
		}
		return false;
	}

	private void storeCertificate(FullExchangeAccount newAccount)
	{
		certificates.putMapping(newAccount.getId(), getCertificateKey(newAccount));
	}

	@Override
	protected ApplyResult applyAccount(FullExchangeAccount account, boolean mapingExists) throws EmailAccountException
	{
		try
		{
			if (mapingExists)
			{
				// The new key is stored before removal and creation, so a later run compares
				// against it even if either of those steps throws.
				if (hasCertificateChanged(account))
				{
					storeCertificate(account);
					removeNativeAccount(account);
					return createAccount(account);
				}
				else
				{
					return updateAccount(account, getNativeAccountId(account));
				}
			}
			else
			{
				storeCertificate(account);
				return createAccount(account);
			}
		}
		catch (Exception e)
		{
			throw new EmailAccountException(e);
		}
	}

}
