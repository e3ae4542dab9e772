/*
 * Extends the key-tracking processor with one change to updates: the account store is asked to
 * update first, and a "RECREATION_REQUIRED" answer turns the update into a fresh creation.
 * Everything else is inherited, including the choice in applyAccount between updating and
 * recreating.
 */
package app.exchange;

import policy.feature.ApplyResult;

import app.messagebus.MessageBus;
import com.google.common.base.Optional;
import com.google.inject.Inject;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecreatingExchangeProcessor extends CertificateAwareExchangeProcessor
{

	private static final Logger LOG = LoggerFactory.getLogger(RecreatingExchangeProcessor.class);

	@Inject
	public RecreatingExchangeProcessor(EmailAccountService emailAccountService,
									   EmailAccountIdMappingDao accountRepository,
									   EmailPendingActionManager pendingActionManager,
									   MessageBus messageBus, FeatureReportService statusReporter,
									   StringRetriever messages,
									   BusMessageFactory errorFactory,
									   CertMappingStore certificates,
									   AccountFactory accountFactory,
									   EventReporter payloadStatusTracker)
	{
		super(emailAccountService, accountRepository, pendingActionManager, messageBus, statusReporter,
				messages, errorFactory, certificates, accountFactory, payloadStatusTracker);
	}

	@Override
	public ApplyResult updateAccount(FullExchangeAccount account, Optional<String> oldId) throws
			EmailAccountException
	{
		LOG.debug("Updating Android EAS account");
		// oldId may be absent here, giving null, whereas the base method rejects an absent id
		// before calling the store.
		String newId = getAccountStore().updateAccount(oldId.orNull(), account);

		if ("RECREATION_REQUIRED".equals(newId))
		{
			LOG.debug("account needs to be re-created");
			// Creation goes through createAccount, so its special return values and its mapping
			// insert apply here too.
			return createAccount(account);
		}
		else
		{
			// The base method checks oldId and calls the store's updateAccount itself, so on this
			// path the store is asked to update twice.
			return super.updateAccount(account, oldId);
		}
	}
}
