/*
 * Brings a native mail account on the device in line with a received account setting and records
 * the outcome. applyAccountSettings checks the server name and hands off to syncAccount.
 * syncAccount reads the id mapping for the account, resolves the native account id, fills in
 * missing credentials and decides whether the account must be removed first. applyAccountChanges
 * then reports an undefined status, runs applyAccount to create or update, and reports the final
 * result. The mapping repository, keyed by the account id, is the shared state: createAccount
 * inserts it, updateAccount rewrites it with the new native id, and deleteAccount removes it.
 */
package app.exchange;

import app.email2.EmailAccountReceiver;
import app.feature.FeatureException;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.util2.KeyValueStore;
import app.util2.Preconditions2;
import app.util2.StringUtils;
import app.email.EmailAccount2;
import comm.messages.LogEventType;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingBuilder;
import email.EmailAccountIdMappingDao;
import email.EmailConfigConstants;
import email.EmailType;
import email.exchange.AccountFactory;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;
import email.pending.EmailNotificationType;
import email.pending.EmailPendingActionManager;
import email.sync.EmailAccountException;
import email.sync.EmailAccountService;
import app.text.Joiner2;
import strings.StringKey;
import strings.StringRetriever;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeAccountProcessor extends AbstractExchangeAccountSync
{

	private static final Logger log = LoggerFactory.getLogger(ExchangeAccountProcessor.class);

	private final MessageBus eventDispatcher;
	private final EmailPendingActionManager syncManager;
	private final FeatureReportService statusReporter;
	private final StringRetriever messages;
	private final BusMessageFactory errorFactory;
	private final EventReporter payloadStatusTracker;

	@Inject
	public ExchangeAccountProcessor(EmailAccountService service, EmailAccountIdMappingDao accountRepository,
									EmailPendingActionManager syncManager, MessageBus eventDispatcher,
									FeatureReportService reportStore, StringRetriever messages,
									BusMessageFactory errorFactory, AccountFactory accountFactory,
									EventReporter payloadStatusTracker)
	{
		super(service, accountRepository, syncManager, accountFactory);
		this.eventDispatcher = eventDispatcher;
		this.syncManager = syncManager;
		statusReporter = reportStore;
		this.messages = messages;
		this.errorFactory = errorFactory;
		this.payloadStatusTracker = payloadStatusTracker;
	}

	/**
	 * needsDeletion forces removal of the native account followed by creation, whatever
	 * mapingExists was. The UNDEFINED report goes out before any work and the finally block
	 * reports the final result, so a FeatureException or EmailAccountException still leaves a
	 * FAILURE report, a payload status and a flush.
	 */
	private void applyAccountChanges(FullExchangeAccount account, boolean mapingExists, boolean needsDeletion, KeyValueStore keyValueStore)
			throws FeatureException
	{
		ApplyResult applyResult = ApplyResult.UNDEFINED;

		reportEvent(account, applyResult, keyValueStore);
		try
		{
			if (needsDeletion)
			{
				log.debug("One or more changed properties do not allow for a simple account update. " +
						"Remove the existing account first and create a new one.");
				removeNativeAccount(account);
				// Passing false sends applyAccount down its create branch.
				mapingExists = false;
			}

			applyResult = applyAccount(account, mapingExists);
		}
		catch (FeatureException e)
		{
			applyResult = ApplyResult.FAILURE;
			throw e;
		}
		catch (EmailAccountException e)
		{
			applyResult = ApplyResult.FAILURE;
			// The EmailAccountException is wrapped so callers only see FeatureException.
			throw new FeatureException("ExchangeEmail", e);
		}
		finally
		{
			reportEvent(account, applyResult, keyValueStore);
			reportPayloadStatus(account, applyResult);

			statusReporter.flush();
		}
	}

	/**
	 * Reporting happens only when skipEventsReport is true, as from addSettings;
	 * removeNativeAccount passes false so the caller's own reports stand alone. With no stored
	 * native id nothing is deleted and the result stays UNDEFINED, which reportPayloadStatus
	 * skips.
	 */
	private void deleteAccount(EmailAccount2 account, boolean skipEventsReport) throws FeatureException
	{
		FullExchangeAccount easAccount = (FullExchangeAccount) account;
		ApplyResult applyResult = ApplyResult.UNDEFINED;

		if (skipEventsReport)
		{
			reportEvent(easAccount, applyResult, null);
		}

		try
		{
			String id = getNativeAccountId(easAccount).orNull();
			if (id != null)
			{
				// The order is fixed: the native account is deleted, the one-argument
				// updateAccount sends its bus event, the mapping is dropped, and
				// getAppManager().removeAction runs for the account id.
				log.debug("Deleting Android EAS account {id={}}", id);
				getAccountStore().deleteAccount(id);

				updateAccount(easAccount);
				removeMapping(easAccount);

				getAppManager().removeAction(easAccount.getId());
				applyResult = ApplyResult.SUCCESS;
			}
		}
		catch (EmailAccountException e)
		{
			applyResult = ApplyResult.FAILURE;
			throw new FeatureException("ExchangeEmail", e);
		}
		finally
		{
			if (skipEventsReport)
			{
				reportEvent(easAccount, applyResult, null);
				reportPayloadStatus(easAccount, applyResult);
				statusReporter.flush();
			}
		}
	}

	/**
	 * With no mapping, the account store searches by the account alone; a mapping holding a plain
	 * id returns that id as is.
	 */
	private Optional<String> resolveAccountSettings(FullExchangeAccount account) throws FeatureException
	{
		try
		{
			final Optional<EmailAccountIdMapping> accountMapping = Optional
					.fromNullable(getAccountRepository().findByMcId(account.getId()));
			Optional<String> newId;
			if (accountMapping.isPresent())
			{
				// A mapping may hold "domain|user|server|email" instead of a native id
				String[] tokens = EmailConfigConstants.PIPE_PATTERN.split(accountMapping.get().getNativeId());
				// A joined key such as "d|u|s|e" splits into four tokens, so its fields go onto a
				// copy of the account and the store is asked for the real id; a plain native id
				// yields one token and skips this. The original account is left unchanged.
				if (tokens.length > 3)
				{
					ExchangeAccount2 copy = account.copy();
					// A token equal to this literal becomes a null domain.
					if ("\\NULL\\".equals(tokens[0]))
					{
						tokens[0] = null;
					}
					copy.setDomain(tokens[0]);
					copy.setUser(tokens[1]);
					copy.setServer(tokens[2]);
					// The mapped email is used only when the setting has none or holds the
					// placeholder "Unknown".
					if (StringUtils.isNullOrEmpty(copy.getEmailAddress()) ||
							"Unknown".equals(copy.getEmailAddress()))
					{
						copy.setEmailAddress(tokens[3]);
					}

					newId = getAccountStore().findAccountId(copy, accountMapping.get());
				}
				else
				{
					newId = Optional.of(accountMapping.get().getNativeId());
				}
			}
			else
			{
				newId = getAccountStore().findAccountId(account, null);
			}
			return newId;
		}
		catch (EmailAccountException e)
		{
			throw new FeatureException("ExchangeEmail", e);
		}
	}

	/**
	 * Compares email and user name with the previous mapping, ignoring case; either mismatch means
	 * the native account must be removed and recreated. With no previous mapping it returns false.
	 */
	private static boolean hasEmailChanged(FullExchangeAccount account, Optional<EmailAccountIdMapping> previous)
	{
		if (previous.isPresent())
		{
			boolean emailEquals = account.getEmailAddress().equalsIgnoreCase(previous.get().getEmailAddress());
			boolean usernameEquals = account.getUser().equalsIgnoreCase(previous.get().getUserName());
			log.debug("email address matches previous: {}; username matches previous: {}", emailEquals, usernameEquals);
			return !emailEquals || !usernameEquals;
		}
		return false;
	}

	/**
	 * Empty email or user values are taken from the mapping only when both a mapping and a native
	 * account exist. Afterwards a value of "Unknown" in either field clears both; for example,
	 * email "Unknown" and user "u" become two empty strings, which keeps syncAccount out of its
	 * joined-key branch because that branch needs a non-empty email.
	 */
	private static void fillMissingCredentials(boolean nativeAccountPresent, FullExchangeAccount account,
											   Optional<EmailAccountIdMapping> accountMapping)
	{
		if (accountMapping.isPresent() && nativeAccountPresent
				&& (StringUtils.isNullOrEmpty(account.getEmailAddress())
				|| StringUtils.isNullOrEmpty(account.getUser())))
		{
			log.debug("No email address or user name in existing policy, trying to retrieve from existing account");
			if (StringUtils.isNullOrEmpty(account.getEmailAddress()))
			{
				account.setEmailAddress(accountMapping.get().getEmailAddress());
			}
			if (StringUtils.isNullOrEmpty(account.getUser()))
			{
				account.setUser(accountMapping.get().getUserName());
			}
		}

		if ("Unknown".equals(account.getEmailAddress())
				|| "Unknown".equals(account.getUser()))
		{
			account.setEmailAddress("");
			account.setUser("");
		}
	}

	/**
	 * Sends the text on the bus as a WARN-level DEVICE_ERROR message.
	 */
	private void reportError(String errorMessage)
	{
		Message2 msg = errorFactory
				.createMessageWithLevel(errorMessage, LogEventType.DEVICE_ERROR, LogLevel.WARN);
		eventDispatcher.sendMessage(msg);
	}

	/**
	 * UNDEFINED results are not reported, so only SUCCESS or FAILURE reach the payload tracker, as
	 * a boolean success flag.
	 */
	private void reportPayloadStatus(FullExchangeAccount account, ApplyResult result)
	{
		if (result != ApplyResult.UNDEFINED)
		{
			payloadStatusTracker.reportResult(InstallableType.PAYLOAD, account.getPayloadId(), result == ApplyResult.SUCCESS);
		}
	}

	/**
	 * Stores a feature report for the account id; callers call statusReporter.flush() afterwards.
	 */
	private void reportEvent(FullExchangeAccount account, ApplyResult result, KeyValueStore store)
	{
		statusReporter.storeReport(FeatureReport.newBuilder(FeatureType.EXCHANGE)
				.readFrom(store).withPayloadIdSource(account).withParam(account.getId()).withStatus(result).build());
	}

	/**
	 * The mapping links the account id to the native id and records user, type and email, which
	 * hasEmailChanged and fillMissingCredentials read on later runs.
	 */
	private void saveMapping(String nativeId, FullExchangeAccount account)
	{
		EmailAccountIdMapping accountIdMapping = new EmailAccountIdMappingBuilder()
				.withMobiControlId(account.getId())
				.withNativeId(nativeId)
				.withUserName(account.getUser())
				.withAccountType(account.getType())
				.withEmailAddress(account.getEmailAddress())
				.build();
		getAccountRepository().insert(accountIdMapping);
	}

	/**
	 * The store's return value picks the case. "DEFERRED_CREATION" registers a pending action,
	 * marks the payload PENDING_USER_ACTION and returns UNDEFINED. "BUSY_CREATION" returns SUCCESS
	 * without saving a mapping. Any other non-null value is taken as the native id, which is
	 * saved, announced and has its pending action removed. A null value throws with a localized
	 * error.
	 */
	protected ApplyResult createAccount(FullExchangeAccount account) throws EmailAccountException
	{
		EmailAccountIdMapping accountMapping = getAccountRepository().findByMcId(account.getId());

		// accountMapping is null when no mapping exists yet.
		String nativeId = getAccountStore().addAccount(account, accountMapping);
		ApplyResult applyResult = ApplyResult.UNDEFINED;

		if ("DEFERRED_CREATION".equals(nativeId))
		{
			log.info("Started listening for messages for account {id={}}", account.getId());
			log.debug("Account settings {id={}} miss important part, account creation is deferred", account.getId());
			syncManager.addAction(EmailNotificationType.EXCHANGE, account);
			payloadStatusTracker.reportStatus(InstallableType.PAYLOAD, account.getPayloadId(), InstallStatus.PENDING_USER_ACTION);
		}
		else if ("BUSY_CREATION".equals(nativeId))
		{
			log.debug("Creating Android EAS account {nativeId={}} in progress ..", nativeId);
			applyResult = ApplyResult.SUCCESS;
		}
		else if (nativeId != null)
		{
			log.debug("Created Android EAS account {nativeId={}}", nativeId);

			applyResult = ApplyResult.SUCCESS;
			saveMapping(nativeId, account);
			prepareAccount(account);

			syncManager.removeAction(account.getId());
		}
		else
		{
			throw new EmailAccountException(messages.getString(StringKey.ERROR_CREATING_ACCOUNT));
		}

		return applyResult;
	}

	/**
	 * Called from applyAccountSettings and from ExchangeMessageReceiver, the latter with a null
	 * store. The mapping lookup made here at the start is the one hasEmailChanged uses, so a
	 * mapping saved later in this call does not count as a previous one.
	 */
	protected void syncAccount(FullExchangeAccount account, KeyValueStore keyValueStore) throws FeatureException
	{
		final Optional<EmailAccountIdMapping> accountMapping = Optional
				.fromNullable(getAccountRepository().findByMcId(account.getId()));
		boolean mappingExists = accountMapping.isPresent();

		final Optional<String> id = resolveAccountSettings(account);
		boolean nativeAccountPresent = id.isPresent();

		Preconditions2.checkNotNullWithMessage(account, "latestSettings parameter can't be null.");
		fillMissingCredentials(nativeAccountPresent, account, accountMapping);

		log.debug("Checking if EAS account {email={}} exists or not on device ..", account.getEmailAddress());

		// A native account found without a mapping gets one whose native id is the pipe-joined
		// domain, user, server and email, which resolveAccountSettings splits again on later runs.
		if (nativeAccountPresent && !StringUtils.isNullOrEmpty(account.getEmailAddress()))
		{
			getAppManager().removeAction(account.getId());
			if (!mappingExists)
			{
				String mappingKey = Joiner2.on("|")
						.join(account.getDomain(), account.getUser(), account.getServer(), account.getEmailAddress());
				saveMapping(mappingKey, account);
				mappingExists = true;
				nativeAccountPresent = true;
			}
		}

		final boolean needsDeletion = hasEmailChanged(account, accountMapping);
		log.debug("Mapping exist: [{}], Native account exist: [{}]", mappingExists, nativeAccountPresent);
		// A mapping whose native account is gone is dropped and the account is created anew; when
		// deletion is needed, the mapping is left for deleteAccount to remove.
		if (!needsDeletion && !nativeAccountPresent && mappingExists)
		{
			removeInvalidMapping(account);
			mappingExists = false;
		}

		applyAccountChanges(account, mappingExists, needsDeletion, keyValueStore);
	}

	/**
	 * Any exception from update or create is wrapped, so callers see only EmailAccountException.
	 */
	protected ApplyResult applyAccount(FullExchangeAccount account, boolean exists)
			throws EmailAccountException
	{
		ApplyResult applyResult;
		try
		{
			if (exists)
			{
				// getNativeAccountId may return the pipe-joined key saved by syncAccount rather
				// than a real native id.
				applyResult = updateAccount(account, getNativeAccountId(account));
			}
			else
			{
				applyResult = createAccount(account);
			}
		}
		catch (Exception ex)
		{
			throw new EmailAccountException(ex);
		}

		return applyResult;
	}

	protected void removeMapping(FullExchangeAccount latestSettings)
	{
		EmailAccountIdMapping accountMapping = getAccountRepository().findByMcId(latestSettings.getId());
		getAccountRepository().delete(accountMapping);
	}

	protected void removeNativeAccount(FullExchangeAccount latestSettings) throws FeatureException
	{
		deleteAccount(latestSettings, false);
	}

	/**
	 * Absent when there is no mapping or its native id is null.
	 */
	protected Optional<String> getNativeAccountId(FullExchangeAccount latestSettings)
	{
		final Optional<EmailAccountIdMapping> mapEntry = Optional
				.fromNullable(getAccountRepository().findByMcId(latestSettings.getId()));
		return mapEntry.isPresent() ? Optional.fromNullable(mapEntry.get().getNativeId()) : Optional.<String>absent();
	}

	/**
	 * Unlike resolveAccountSettings, it passes the mapping, possibly null, straight to the store
	 * without splitting a joined key.
	 */
	public Optional<String> getAccountId(ExchangeAccount2 account) throws EmailAccountException
	{
		EmailAccountIdMapping accountMapping = getAccountRepository().findByMcId(account.getId());
		return getAccountStore().findAccountId(account, accountMapping);
	}

	void removeInvalidMapping(FullExchangeAccount account)
	{
		log.debug("Removing invalid mapping");
		removeMapping(account);
	}

	/**
	 * An absent oldId fails at once, as does a null id from the store. On success the mapping is
	 * rewritten with the new native id and the current user name, keeping its other fields, and
	 * then an update event goes out through unregisterAccount.
	 */
	protected ApplyResult updateAccount(FullExchangeAccount account, Optional<String> oldId) throws EmailAccountException
	{
		log.debug("Updating Android EAS account");
		if (!oldId.isPresent())
		{
			throw new EmailAccountException(
					"Unable to update EAS. "
							+ "Unable to check whether the account exists on this device since the native account id is null."
			);
		}

		String newId = getAccountStore().updateAccount(oldId.get(), account);
		if (newId == null)
		{
			throw new EmailAccountException(messages.getString(StringKey.ERROR_UPDATING_ACCOUNT));
		}

		updateMapping(newId, account);
		unregisterAccount(account);
		log.debug("Updated Android EAS account, new id = {}", newId);
		return ApplyResult.SUCCESS;
	}

	protected void updateMapping(String newId, FullExchangeAccount account)
	{
		EmailAccountIdMapping oldMapping = getAccountRepository().findByMcId(account.getId());

		EmailAccountIdMapping newMapping = new EmailAccountIdMappingBuilder()
				.copyFrom(oldMapping).withNativeId(newId).withUserName(account.getUser())
				.build();
		getAccountRepository().insert(newMapping);
	}

	/**
	 * A server that does not match SERVER_PATTERN gets an immediate FAILURE report and an
	 * exception. Only an EmailAccountException is logged, sent as a warning and wrapped; a
	 * FeatureException from syncAccount passes through unchanged.
	 */
	@Override
	protected void applyAccountSettings(EmailAccount2 source, KeyValueStore keyValueStore) throws FeatureException
	{
		try
		{
			FullExchangeAccount easAccount = (FullExchangeAccount) source;
			if (!matchesPattern(easAccount.getServer(), SERVER_PATTERN))
			{

				statusReporter.reportStatusNow(FeatureReport.newBuilder(FeatureType.EXCHANGE)
						.readFrom(keyValueStore).withPayloadIdSource(easAccount).withParam(easAccount.getId()).withStatus(ApplyResult.FAILURE)
						.build(), true);
				throw new EmailAccountException(String.format("Invalid server name address: %s",
						easAccount.getServer()));
			}

			syncAccount(easAccount, keyValueStore);
		}
		catch (EmailAccountException e)
		{
			log.error("EasException", e);
			reportError(e.getMessage());
			throw new FeatureException("ExchangeEmail", e);
		}
	}

	/**
	 * Passes the accounts applied in this round to the pending action manager for its EXCHANGE
	 * cleanup.
	 */
	@Override
	void afterApply(Map<String, EmailAccount2> appliedAccountsIds)
	{
		syncManager.removeStaleActions(EmailNotificationType.EXCHANGE, appliedAccountsIds);
	}

	@Override
	protected void removeSettings(EmailAccount2 accountId) throws FeatureException
	{
	}

	/**
	 * Deletes the native account with its own feature report, payload status and flush, since
	 * deleteAccount reports only when given true.
	 */
	@Override
	protected void addSettings(EmailAccount2 accountId) throws FeatureException
	{
		deleteAccount(accountId, true);
	}

	@Override
	protected EmailType getAccountType()
	{
		return EmailType.EXCHANGE;
	}

	@Override
	protected void clearAll()
	{
		// With no settings, pending EXCHANGE actions are cleared through the manager.
		log.warn("*** No settings available ***");
		syncManager.clearActions(EmailNotificationType.EXCHANGE);
	}

	/**
	 * Sends a create account event, then a success message carrying the email address under
	 * "email".
	 */
	@Override
	protected void prepareAccount(FullExchangeAccount account)
	{
		Message2 event = EmailAccountReceiver.createAccountEvent("create", "XEAS", account.getEmailAddress());
		eventDispatcher.sendMessage(event);

		MessageBundle data = new MessageBundle();
		data.putString("email", account.getEmailAddress());
		Message2 msg = Message2.create("net.quaritor.mobicontrol.email.ixnerio.Processor", "success", data);
		eventDispatcher.sendMessage(msg);
	}

	/**
	 * Sends a "delete" account event for the email address; deleteAccount calls it after removing
	 * the native account.
	 */
	@Override
	protected void updateAccount(FullExchangeAccount account)
	{
		Message2 event = EmailAccountReceiver.createAccountEvent("delete", "XEAS", account.getEmailAddress());
		eventDispatcher.sendMessage(event);
	}

	/**
	 * Sends an "update" account event; updateAccount calls it after the mapping is rewritten.
	 */
	@Override
	protected void unregisterAccount(FullExchangeAccount account)
	{
		Message2 event = EmailAccountReceiver.createAccountEvent("update", "XEAS", account.getEmailAddress());
		eventDispatcher.sendMessage(event);
	}
}
