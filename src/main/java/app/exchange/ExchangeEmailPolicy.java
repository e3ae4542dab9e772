/*
 * Applies a single Gmail Exchange account to the device and tracks its state in AfwPreferences.
 * applySettings picks one account from the map, reports the others as not installed, and stops
 * early if the config is invalid or the stored policy hash is unchanged. Otherwise it wipes the
 * previous setup, stores the new hash, and then either asks the user for credentials, fails on a
 * bad server or email, or calls createAccount. createAccount writes a new exchange id, pushes
 * Gmail restrictions and queues a launch action. handleMessage can also create the account later
 * on the background pipeline.
 */
package app.exchange;

import afw.provisioning.AccountCleaner;
import app.feature.FeatureException;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingAction;
import app.pending.PendingActionType;
import app.prefs.AfwPreferences;
import app.email.AccountPersister;
import app.email.EmailAccount2;
import strings.StringKey;
import strings.StringRetriever;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

import com.google.inject.Inject;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import email.EmailType;
import email.exchange.ExchangeAccount2;
import email.exchange.ExchangeIdProvider;
import email.exchange.FullExchangeAccount;
import email.pending.EmailNotificationType;
import email.pending.EmailPendingActionManager;
import email.sync.ExchangeActivationHandler;

import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ExchangeEmailPolicy implements AccountPersister {
    static final String GMAIL_PACKAGE = "com.google.android.gm";
    private static final String ANDROID_WG_PREFIX = "androidwg";
    private static final String ANDROID_C_PREFIX = "androidc";
    private static final int ID_SUFFIX_LENGTH = 10;
    private static final Logger LOG = LoggerFactory.getLogger(ExchangeEmailPolicy.class);
    private final AfwPreferences accountStore;
    private final Pipeline backgroundExecutor;
    private final ExchangeIdProvider systemIdStore;
    private final EmailPendingActionManager appManager;
    private final FeatureReportService reporter;
    private final EmailAccountIdMappingDao accountRepository;
    private final StringRetriever stringProvider;
    private final ExchangeActivationHandler restrictionsManager;
    private final AccountCleaner featureManager;
    private final RestrictionsWriter restrictionsWriter;
    private final app.exchange.AccountRemover accountRemover;
    private final EventReporter payloadStatusTracker;

    @Inject
    public ExchangeEmailPolicy(StringRetriever stringProvider, AfwPreferences accountStore, EmailAccountIdMappingDao accountRepository,
                               EmailPendingActionManager appManager, Pipeline backgroundExecutor, ExchangeIdProvider systemIdStore,
                               FeatureReportService reporter, ExchangeActivationHandler restrictionsManager, AccountCleaner featureManager,
                               RestrictionsWriter restrictionsWriter, app.exchange.AccountRemover accountRemover,
                               EventReporter payloadStatusTracker) {
        this.accountStore = accountStore;
        this.backgroundExecutor = backgroundExecutor;
        this.systemIdStore = systemIdStore;
        this.appManager = appManager;
        this.reporter = reporter;
        this.accountRepository = accountRepository;
        this.stringProvider = stringProvider;
        this.restrictionsManager = restrictionsManager;
        this.featureManager = featureManager;
        this.restrictionsWriter = restrictionsWriter;
        this.accountRemover = accountRemover;
        this.payloadStatusTracker = payloadStatusTracker;
    }

    /**
     * A stored id is returned unchanged. Otherwise a new one is made and persisted: "androidc"
     * plus 10 random characters when no email is stored, or "androidwg" plus 10 when one is.
     * Either way later calls return the same value.
     */
    public String getOrCreateExchangeId() {
        String exchangeId = accountStore.getExchangeId();
        if (exchangeId == null) {
            String prefix = (accountStore.getEmailAddress() == null) ? ANDROID_C_PREFIX : ANDROID_WG_PREFIX;
            exchangeId = prefix + StringUtils.randomString(ID_SUFFIX_LENGTH);
            LOG.debug("exchange id: {}", exchangeId);
            accountStore.setExchangeId(exchangeId);
        }
        return exchangeId;
    }

    /**
     * Only blanks the stored policy hash that isPolicyUnchanged compares against.
     */
    private void clearExchangeId() {
        accountStore.setPolicyHash("");
    }

    /**
     * Synchronized so a background handleMessage call and applySettings cannot interleave.
     * settingsValueStore is null when called from handleMessage.
     */
    private synchronized void createAccount(FullExchangeAccount settings, final KeyValueStore settingsValueStore) {
        LOG.debug("begin");

        reportStatus(settings, settingsValueStore);

        //create exchange id
        String exchangeId = ANDROID_C_PREFIX + StringUtils.randomString(ID_SUFFIX_LENGTH);
        //store exchange id
        accountStore.setExchangeId(exchangeId);

        // The same id is published through the ExchangeIdProvider. It is also passed below as the
        // device id in the Gmail restrictions, so it must be set before applyRestrictions runs.
        systemIdStore.setExchangeIds(exchangeId);

        accountStore.setEmailAddress(settings.getEmailAddress());

        accountStore.setAccountId(settings.getId());

        LOG.info("Setting AfW application [{}] bundle restrictions", GMAIL_PACKAGE);

        restrictionsManager.startListening(settings);

        //Apply the bundle restrictions to the Gmail application
        restrictionsWriter.applyRestrictions(settings, exchangeId);

        // Removing first replaces any earlier action carrying this account id instead of adding a
        // second one.
        appManager.removeAction(settings.getId());
        appManager.addPendingAction(EmailNotificationType.GMAIL_START, buildStartMessage(settings));

        // The payload stays pending until the user launches Gmail through the queued action.
        payloadStatusTracker.reportStatus(InstallableType.PAYLOAD, settings.getPayloadId(), InstallStatus.PENDING_USER_ACTION);
        LOG.debug("end");
    }

    /**
     * Builds the pending action that asks the user to launch the Gmail application for the given account
     *
     * @param settings The Exchange Account that gets plugged into the Gmail application
     *
     * @return {@link PendingAction} that asks the user to launch the Gmail application
     */
    private PendingAction buildStartMessage(FullExchangeAccount settings) {
        Message2 pendingInstallMessage = buildLaunchPayload(settings);
        PendingAction info = new PendingAction(PendingActionType.EAS_GMAIL_START,
                                               stringProvider.getString(StringKey.PENDING_LAUNCH_GMAIL),
                                               stringProvider.getString(StringKey.PENDING_LAUNCH_GMAIL_DETAILS),
                                               pendingInstallMessage);
        info.setId(settings.getId());
        return info;
    }

    /**
     * The bundle carries the account object under "eas" and the launch-create notify action. The
     * message goes to the pending EAS topic with action "apply".
     */
    private static Message2 buildLaunchPayload(Object settings) {
        MessageBundle settingsBundle = new MessageBundle();
        settingsBundle.put("eas", settings);
        settingsBundle.putString("notify", "net.quaritor.mobicontrol.ACTION_LAUNCH_GMAIL_APPLICATION_CREATE");
        return new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.EAS", "apply", settingsBundle);
    }

    /**
     * Mappings are looked up by treating each map key as a MobiControl id. Keys with no mapping
     * are skipped.
     */
    private void cleanupAccounts(Map<String, EmailAccount2> map) {
        LOG.info("removing reports");
        reporter.removePending(FeatureType.EXCHANGE, null, "0");
        clearExchangeId();
        for (String key : map.keySet()) {
            EmailAccountIdMapping account = accountRepository.findByMcId(key);
            if (account != null) {
                accountRepository.delete(account);
            }
        }
        // The exchange id and account-created flag are written again after clear(), so they hold
        // known values whatever clear() leaves behind.
        accountStore.clear();
        accountStore.setExchangeId(null);
        accountStore.setAccountCreated(false);
        featureManager.removeAllAccounts();

        LOG.info("Clearing AfW application [{}] bundle restrictions ...", GMAIL_PACKAGE);
        // Gmail restrictions are reset last, after local state and accounts are removed.
        restrictionsWriter.clearRestrictions();
    }

    /**
     * Compares the policy hash of the given account with the stored one
     *
     * @param settings account settings
     *
     * @return true if the policy hash is the same as the stored one
     */
    private boolean isPolicyUnchanged(FullExchangeAccount settings) {
        // getPayloadId2() must not be null here, because equals is called on it.
        String newHash = settings.getPayloadId2();
        String settingsHash = accountStore.getPolicyHash();
        if (newHash.equals(settingsHash)) {
            LOG.debug("policy has not changed, doing nothing: {}", newHash);
            return true;
        }
        LOG.debug("policy HAS changed, applying feature: {} | {}", newHash, settingsHash);
        return false;
    }


    /**
     * Counts as missing when either the email address or the user name is null or empty.
     */
    private static boolean hasMissingCredentials(FullExchangeAccount account) {
        return StringUtils.isNullOrEmpty(account.getEmailAddress()) || StringUtils.isNullOrEmpty(account.getUser());
    }

    /**
     * Stores the policy hash of the given account
     *
     * @param settings account settings
     */
    private void storePolicyHash(FullExchangeAccount settings) {
        String newHash = settings.getPayloadId2();
        LOG.debug("setting policy hash: {}", newHash);
        accountStore.setPolicyHash(newHash);
    }

    /**
     * Records an UNDEFINED-status Exchange report for this account in container "0", reading
     * common fields from config.
     */
    private void reportStatus(FullExchangeAccount settings, KeyValueStore config) {
        reporter.storeReport(FeatureReport.newBuilder(FeatureType.EXCHANGE)
                                     .readFrom(config)
                                     .withPayloadIdSource(settings)
                                     .withParam(settings.getId())
                                     .withContainerId("0")
                                     .withStatus(ApplyResult.UNDEFINED)
                                     .build());
    }


    private void wipeConfiguration(Map<String, EmailAccount2> map) {
        // The email address is read before cleanupAccounts clears accountStore, because afterwards
        // it is gone. It is handed to accountRemover as the id to remove.
        String exchangeId = accountStore.getEmailAddress();
        //Revert the restrictions and remove the account
        cleanupAccounts(map);
        //Clean pending notifications
        appManager.clearActions(EmailNotificationType.GMAIL);
        appManager.clearActions(EmailNotificationType.GMAIL_START);

        accountRemover.removeAccount(exchangeId);
    }

    @Override
    public void store(Map<String, EmailAccount2> map) {
        // Cleanup runs as a task on backgroundExecutor rather than directly in the caller.
        backgroundExecutor.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                cleanupAccounts(map);
            }
        });
    }

    @Override
    public void applySettings(final Map<String, EmailAccount2> map, KeyValueStore settings) throws FeatureException {
        LOG.debug("started");
        // An empty map means the whole configuration is removed. wipeConfiguration then deletes no
        // mappings, because there are no keys to look up.
        if (map.isEmpty()) {
            LOG.warn("No configuration found, wipe current configuration");
            wipeConfiguration(map);
            return;
        }
        //Find the account matching the stored account id, otherwise the last one is used
        FullExchangeAccount systemAccount = null;
        Iterator<EmailAccount2> it = map.values().iterator();
        // Stops at the first account whose id equals the stored account id, ignoring case. If none
        // matches, the last value iterated stays selected. For example, with accounts A, B and C
        // and a stored id matching B, B is chosen; with no match, C is chosen.
        while (it.hasNext()) {
            systemAccount = (FullExchangeAccount) it.next();
            if (systemAccount.getId().equalsIgnoreCase(accountStore.getAccountId())) {
                break;
            }
        }
        //Update the install status of the EmailAccounts
        for (EmailAccount2 account : map.values()) {
            // Compared by reference, so every account except the selected one is reported as not
            // installed.
            if (account != systemAccount) {

                payloadStatusTracker.reportStatus(InstallableType.PAYLOAD, account.getPayloadId(), false);
            }
        }
        // Fails with an empty param and returns before the policy hash is checked, so nothing is
        // wiped or stored.
        if (!accountStore.isConfigValid()) {
            LOG.warn("*** Invalid EAS config state ***");
            reporter.reportStatusNow(FeatureReport.newBuilder(FeatureType.EXCHANGE)
                                             .readFrom(settings)
                                             .withPayloadIdSource(systemAccount)
                                             .withParam("")
                                             .withStatus(ApplyResult.FAILURE)
                                             .build(), true);
            return;
        }
        // An unchanged policy only re-reports the install state from the account-created flag and
        // leaves the existing setup untouched.
        if (isPolicyUnchanged(systemAccount)) {
            payloadStatusTracker.reportStatus(InstallableType.PAYLOAD, systemAccount.getPayloadId(), accountStore.isAccountCreated());
            return;
        }

        // The wipe happens only after a real policy change. The hash is stored before the checks
        // below, so sending the same payload again later stops at isPolicyUnchanged, even when
        // this pass fails or waits for the user.
        wipeConfiguration(map);
        reportStatus(systemAccount, settings);
        storePolicyHash(systemAccount);

        if (hasMissingCredentials(systemAccount)) {
            // With missing credentials no account is created; a GMAIL pending action asks the user
            // instead.
            appManager.addAction(EmailNotificationType.GMAIL, systemAccount);
            //Report installation as pending
            payloadStatusTracker.reportStatus(InstallableType.PAYLOAD, systemAccount.getPayloadId(), InstallStatus.PENDING_USER_ACTION);
        } else if (!ExchangeAccounts.isValidConfig(systemAccount)) {
            // The failure is reported immediately, and then the FeatureException carries the
            // server and email values that failed validation.
            reporter.reportStatusNow(FeatureReport.newBuilder(FeatureType.EXCHANGE)
                                             .readFrom(settings)
                                             .withPayloadIdSource(systemAccount)
                                             .withParam(systemAccount.getId())
                                             .withContainerId("0")
                                             .withStatus(ApplyResult.FAILURE)
                                             .build(), true);
            throw new FeatureException("ExchangeEmail",
                                       String.format("Invalid server name or email address: %s, %s",
                                                     systemAccount.getServer(),
                                                     systemAccount.getEmailAddress()));
        } else {
            createAccount(systemAccount, settings);
        }

        // Only the selected account counts as current, so the pending actions of every other
        // account are removed as stale.
        Map<String, EmailAccount2> systemAccountMap = Collections.singletonMap(systemAccount.getId(), (EmailAccount2) systemAccount);
        appManager.removeStaleActions(EmailNotificationType.GMAIL, systemAccountMap);
        appManager.removeStaleActions(EmailNotificationType.GMAIL_START, systemAccountMap);
    }

    @Override
    public void delete(Map<String, EmailAccount2> map) {
        // nothing to do here
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.eas.Processor"))
    public void handleMessage(final Message2 message) {
        LOG.debug("begin");
        // Any other action is ignored. The check happens on the caller's thread, and the work runs
        // on backgroundExecutor.
        if ("apply_configuration".equals(message.getAction())) {
            backgroundExecutor.execute(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() {
                    // Skips when an account already exists or the config is invalid. Creation is
                    // attempted only for a non-null "settings" extra whose type is
                    // EmailType.GMAIL.
                    if (accountStore.isAccountCreated()) {
                        LOG.debug("Account is already created.");
                        return;
                    }
                    if (!accountStore.isConfigValid()) {
                        return;
                    }
                    Object settingsObject = message.getExtras().getObject("settings");
                    if (settingsObject != null) {
                        ExchangeAccount2 settings = (ExchangeAccount2) settingsObject;
                        if (settings.getType() == EmailType.GMAIL) {
                            createAccount((FullExchangeAccount) settings, null);
                        }
                    }
                }
            });
        }
        LOG.debug("end");
    }
}
