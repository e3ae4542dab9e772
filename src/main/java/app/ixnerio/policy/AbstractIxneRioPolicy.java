/*
 * Reconciles a set of POP and IMAP account policies against the stored account-id mappings and
 * leaves device-specific work to subclasses. applySettings runs a fixed sequence on a private copy
 * of the account map: fill blank address or user from existing mappings, blank out "Unknown"
 * placeholders, delete mappings whose account vanished or changed, insert mappings for new
 * accounts, update still-mapped accounts and drop them from the copy, then apply or park as
 * pending whatever remains. The account objects themselves are shared with the caller and are
 * changed in place. Feature reports are buffered in the report service until flush, install
 * results go to the event reporter, and account events go out on the message bus.
 */
package app.ixnerio.policy;

import static app.util2.StringUtils.isNullOrEmpty;

import android.content.Context;

import app.certificate.StringCipher;
import app.email.EmailAccount2;
import app.email2.EmailAccountReceiver;
import app.feature.FeatureException;
import app.messagebus.MessageBus;
import app.util2.Preconditions2;
import app.util2.KeyValueStore;

import com.google.common.base.Optional;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import email.EmailErrorMessages;
import email.EmailType;

import email.pending.EmailNotificationType;
import email.pending.EmailPendingActionManager;

import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply validation, device apply, the creation check, id and mapping building, native
 * delete and mapping update; onAccountSaved and finishUpdate are optional hooks.
 */
public abstract class AbstractIxneRioPolicy implements IxneRioPolicyHandler {

    private static final Logger logger = LoggerFactory.getLogger(AbstractIxneRioPolicy.class);

    /**
     * Holds POP_IMAP pending actions; they are pruned against the incoming accounts and removed
     * per account by the policy-side id.
     */
    private final EmailPendingActionManager policyManager;
    private final EmailAccountIdMappingDao accountMapping;
    protected final FeatureReportService reporter;
    private final MessageBus dispatcher;
    private final Context context;
    private final EventReporter payloadTracker;

    public AbstractIxneRioPolicy(final EmailPendingActionManager policyManager,
                                 final EmailAccountIdMappingDao accountMapping,
                                 final FeatureReportService reporter,
                                 final MessageBus dispatcher,
                                 final Context activityContainer,
                                 final EventReporter payloadTracker) {
        this.policyManager = policyManager;
        this.accountMapping = accountMapping;
        this.reporter = reporter;
        this.dispatcher = dispatcher;
        this.context = activityContainer;
        this.payloadTracker = payloadTracker;
    }

    /** {@inheritDoc} */
    @Override
    public void removeAccountById(final String id) {
        // deleteFromApi is false, so the native account is left as it is and only its mapping
        // and pending action are removed here.
        Optional<EmailAccountIdMapping> mapping = accountMapping.findByNativeId(id);
        if (mapping.isPresent()) {
            deleteAccount(mapping.get(), mapping.get().getMobiControlId(), false);
        }
    }

    /**
     * Stale pending actions are pruned before the steps only when the map is non-empty, and again
     * after them in every case.
     */
    @Override
    public void applySettings(final Map<String, EmailAccount2> accounts, final KeyValueStore policyState) {
        Map<String, IxneRioAccount> data = toAccountMap(accounts);
        if (!data.isEmpty()) {
            policyManager.removeStaleActions(EmailNotificationType.POP_IMAP, accounts);
        }
        // Step order matters: stale mappings go before new ones are inserted, and updated accounts
        // leave the copy before createPendingAccounts runs. An exception in any step skips the
        // steps after it, but flush and pruning still run.
        try {
            fillAccountDetails(data);
            removeStaleAccounts(data);
            createMissingAccounts(data);
            updateExistingAccounts(data, policyState);
            createPendingAccounts(data, policyState);

        } catch (final Exception ex) {
            logger.error("Failed applying settings", ex);
        }

        reporter.flush();
        policyManager.removeStaleActions(EmailNotificationType.POP_IMAP, accounts);
    }

    /**
     * A copy is needed because finishUpdate removes entries, which must not touch the caller's
     * map; the cast throws if any value is not an IxneRioAccount.
     */
    private static Map<String, IxneRioAccount> toAccountMap(final Map<String, EmailAccount2> accounts) {
        Map<String, IxneRioAccount> data = new HashMap<>();
        for (Map.Entry<String, EmailAccount2> entry : accounts.entrySet()) {
            // Throws ClassCastException if any value is not a IxneRioAccount.
            data.put(entry.getKey(), (IxneRioAccount) entry.getValue());
        }
        return data;
    }

    /**
     * Placeholders are cleared after filling, so an "Unknown" copied from a mapping is blanked as
     * well.
     */
    private void fillAccountDetails(final Map<String, IxneRioAccount> accounts) {
        List<EmailAccountIdMapping> mappings = accountMapping.findByAccountTypes(getProtocols());
        for (EmailAccountIdMapping mapping : mappings) {
            IxneRioAccount account = accounts.get(mapping.getMobiControlId());
            if (account != null) {
                fillFromExisting(account, mapping);
            }
        }

        for (Map.Entry<String, IxneRioAccount> entry : accounts.entrySet()) {
            clearUnknownFields(entry.getValue());
        }
    }

    /**
     * Only blank fields are filled; the outer check just gates the log. For example, address ""
     * with user "bob" takes the mapping's address and keeps "bob".
     */
    private static void fillFromExisting(final IxneRioAccount account, final EmailAccountIdMapping mapping) {
        if ((isNullOrEmpty(account.getAddress()) || isNullOrEmpty(account.getInUser()))) {
            logger.debug("No email address or user name in existing policy, trying to retrieve from existing account");

            if (isNullOrEmpty(account.getAddress())) {
                account.setAddress(mapping.getEmailAddress());
            }
            if (isNullOrEmpty(account.getInUser())) {
                account.setInUser(mapping.getUserName());
            }
        }
    }

    /**
     * One "Unknown" (exact, case-sensitive) in any of the three fields blanks all three. With
     * outUser "Unknown", a valid address is lost too, so hasChanged then sees a change against the
     * mapping, and isComplete fails, leaving the account pending if it reaches
     * createPendingAccounts.
     */
    private static void clearUnknownFields(final IxneRioAccount account) {
        if ("Unknown".equals(account.getAddress()) || "Unknown".equals(account.getInUser()) || "Unknown".equals(account.getOutUser())) {
            account.setAddress("");
            account.setInUser("");
            account.setOutUser("");
        }
    }

    /**
     * A mapping survives only when its policy-side id is in the map and address and user still
     * match. With an empty map, as store passes, every POP or IMAP mapping is deleted.
     */
    private void removeStaleAccounts(final Map<String, IxneRioAccount> accounts) {
        List<EmailAccountIdMapping> mappings = accountMapping.findByAccountTypes(getProtocols());
        for (final EmailAccountIdMapping mapping : mappings) {
            String mcid = mapping.getMobiControlId();
            IxneRioAccount account = accounts.get(mcid);

            if (account != null && !hasChanged(account, mapping)) {
                continue;
            }
            removeAccount(mapping, mcid);
        }
    }

    private static boolean hasChanged(final IxneRioAccount account, final EmailAccountIdMapping mapping) {
        boolean newAddressSameAsPrevious = account.getAddress().equalsIgnoreCase(mapping.getEmailAddress());
        boolean newUsernameSameAsPrevious = account.getInUser().equalsIgnoreCase(mapping.getUserName());
        logger.debug("email address matches previous: {}; username matches previous: {}", newAddressSameAsPrevious, newUsernameSameAsPrevious);
        return !newAddressSameAsPrevious || !newUsernameSameAsPrevious;
    }

    /**
     * Passes true, so the native account must be deleted by the subclass before the mapping goes.
     */
    private void removeAccount(final EmailAccountIdMapping mapping, final String mcid) {
        logger.info("Removing account {id={}}", mcid);
        if (mapping != null) {
            deleteAccount(mapping, mcid, true);
        }
    }

    /**
     * Only inserts a mapping; the account itself is applied later. The lookup uses
     * account.getId(), not the map key, and a mapping is built only when shouldCreate is true and
     * none exists yet.
     */
    private void createMissingAccounts(final Map<String, IxneRioAccount> accounts) throws FeatureException {
        for (final Map.Entry<String, IxneRioAccount> entry : accounts.entrySet()) {
            IxneRioAccount account = entry.getValue();
            Optional<EmailAccountIdMapping> accountMappingOptional =
                    Optional.fromNullable(accountMapping.findByMcId(account.getId()));
            if (!(shouldCreate(context, account) && !accountMappingOptional.isPresent())) {
                continue;
            }

            String address = buildAccountId(context, account);
            EmailAccountIdMapping mapping = buildMapping(account, address);
            accountMapping.insert(mapping);
        }
    }

    /**
     * Mappings are read again here, so ones removed or inserted by the earlier steps are
     * reflected. finishUpdate runs even when no account matches, where the remove is a no-op.
     */
    private void updateExistingAccounts(final Map<String, IxneRioAccount> accounts, final KeyValueStore policyState) throws FeatureException {
        List<EmailAccountIdMapping> mappings = accountMapping.findByAccountTypes(getProtocols());
        for (final EmailAccountIdMapping mapping : mappings) {
            logger.info("Updating account {id={}}", mapping.getMobiControlId());
            IxneRioAccount account = accounts.get(mapping.getMobiControlId());
            updateAccount(mapping, account, policyState);
            finishUpdate(mapping, accounts);
        }//end for - end update existing accounts
    }

    /**
     * Removing the entry is what keeps createPendingAccounts from applying an already-mapped
     * account again; an override that skips this call changes that.
     */
    @SuppressWarnings("UnusedParameters")
    protected void finishUpdate(final EmailAccountIdMapping mapping, final Map<String, IxneRioAccount> accounts) throws FeatureException {
        logger.debug("email account [{}] updated.", mapping.getEmailAddress());
        accounts.remove(mapping.getMobiControlId());
    }

    /**
     * A null account means the mapping has no policy entry in this run, and nothing is reported
     * for it.
     */
    private void updateAccount(final EmailAccountIdMapping mapping,
                               final IxneRioAccount account,
                               final KeyValueStore policyState) throws FeatureException {
        if (account != null) {
            logger.debug("Updating account for {}", mapping.getNativeId());
            updateMapping(mapping, account);
            reportStatus(account, ApplyResult.SUCCESS, policyState);
            reportUpdated(account);
        }
    }

    /**
     * Accounts left here have no mapping update. UNDEFINED is stored first and not forwarded to
     * the event reporter; complete accounts are applied at once, the rest become pending actions
     * awaiting user input.
     */
    private void createPendingAccounts(final Map<String, IxneRioAccount> accounts, final KeyValueStore settings) throws FeatureException {
        for (final Map.Entry<String, IxneRioAccount> entry : accounts.entrySet()) {
            IxneRioAccount account = entry.getValue();
            if (account == null) {
                continue;
            }

            logger.info("Creating pending account {id={}}", account.getId());
            reportStatus(account, ApplyResult.UNDEFINED, settings);
            if (isComplete(account)) {
                normalizePasswords(account);
                applyAccount(account, settings);
            } else {
                policyManager.addAction(EmailNotificationType.POP_IMAP, account);
                payloadTracker.updateStatus(InstallableType.PAYLOAD, account.getPayloadId(), InstallStatus.PENDING_USER_ACTION);
            }
        }
    }

    /**
     * The incoming password is decrypted first, so the fallback copies plaintext. The outgoing
     * check trims, so a whitespace-only password counts as empty.
     */
    private static void normalizePasswords(IxneRioAccount account) {
        // When no outgoing password is set, the incoming password is used for it.
        account.setInPassword(StringCipher.decrypt(account.getInPassword(), false));
        if (isNullOrEmpty(account.getOutPassword().trim())) {
            account.setOutPassword(account.getInPassword());
        } else {
            account.setOutPassword(StringCipher.decrypt(account.getOutPassword(), false));
        }
    }

    /**
     * All four fields must be non-empty; this runs before decryption, on the stored values.
     */
    private static boolean isComplete(final IxneRioAccount account) {
        return !(isNullOrEmpty(account.getInUser()) ||
                isNullOrEmpty(account.getInPassword()) ||
                isNullOrEmpty(account.getOutUser()) ||
                isNullOrEmpty(account.getOutPassword()));
    }

    /**
     * Exceptions from the subclass or DAO are caught here, so a failed delete still lets callers
     * continue with the next mapping.
     */
    private void deleteAccount(final EmailAccountIdMapping mapping, final String mcid, boolean deleteFromApi) {
        Preconditions2.checkNotNullWithMessage(mapping, "accountIdMapping parameter can't be null.");

        if (mapping == null) {
            return;
        }

        // The mapping and pending action go only if deleteFromApi is false or the subclass reports
        // the native delete succeeded. Errors are logged, not thrown, so one failure does not stop
        // the loop over other accounts.
        try {
            if (!deleteFromApi || deleteAccountById(mapping.getNativeId())) {
                logger.warn("Deleted account for {}", mapping.getNativeId());
                reportDeleted(mapping.getEmailAddress());
                accountMapping.delete(mapping);
                logger.warn("Deleted account mapping for {}", mapping.getNativeId());
                // Pending actions are keyed by the policy-side id, not the native id.
                policyManager.removeAction(mcid);
            }
        } catch (final Exception ex) {
            logger.error("Error handling account delete {}", mapping.getMobiControlId(), ex);
        }
    }

    /**
     * The report is stored in the buffer and sent only on reporter.flush. SUCCESS reports true and
     * FAILURE false to the event reporter; UNDEFINED is only stored.
     */
    public void reportStatus(final IxneRioAccount data, final ApplyResult status, final KeyValueStore policyState) {
        reporter.storeReport(
                FeatureReport.newBuilder(policy.feature.FeatureType.EXCHANGE)
                        .readFrom(policyState)
                        .withPayloadIdSource(data)
                        .withParam(data.getId())
                        .withStatus(status)
                        .build());

        if (status != ApplyResult.UNDEFINED) {
            payloadTracker.reportResult(InstallableType.PAYLOAD, data.getPayloadId(), status == ApplyResult.SUCCESS);
        }
    }

    private void reportCreated(final IxneRioAccount data) {
        dispatcher.sendMessage(EmailAccountReceiver.createAccountEvent("create", "EmailConfig", data.getAddress()));
    }

    private void reportDeleted(final String emailAddress) {
        dispatcher.sendMessage(EmailAccountReceiver.createAccountEvent("delete", "EmailConfig", emailAddress));
    }

    private void reportUpdated(final IxneRioAccount data) {
        dispatcher.sendMessage(EmailAccountReceiver.createAccountEvent("update", "EmailConfig", data.getAddress()));
    }

    @Override
    public void reportError(final String errorCode, final String emailAddress) {
        final String errorText = " {" + emailAddress + ";" + errorCode + "}";
        final String description = context.getString(EmailErrorMessages.getDefaultErrorResId()) + errorText;
        dispatcher.sendMessage(DsMessage.create(description, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
    }

    /**
     * Ignores its argument: the empty map makes removeStaleAccounts delete every POP or IMAP
     * mapping along with its native account.
     */
    @Override
    public void store(final Map<String, EmailAccount2> accounts) {
        removeStaleAccounts(Collections.<String, IxneRioAccount>emptyMap());
    }

    /**
     * Returns a new two-element array on each call, so callers may change it.
     */
    public static EmailType[] getProtocols() {
        return Arrays.asList(EmailType.POP, EmailType.IMAP).toArray(new EmailType[2]);
    }

    /** {@inheritDoc} */
    @Override
    public String applyAccount(final IxneRioAccount data, final KeyValueStore policyState) throws FeatureException {
        // validateAccount returns either an id or "BAD_ACCOUNT"; applyToDevice is called in both
        // cases with success false for the latter. A FeatureException from either reports FAILURE
        // and is rethrown. Only the success path sends the create event and runs onAccountSaved.
        String ret;
        try {
            ret = validateAccount(data);
            applyToDevice(data, ret, !ret.equals("BAD_ACCOUNT"));
        } catch (final FeatureException ex) {
            reportStatus(data, ApplyResult.FAILURE, policyState);
            throw ex;
        }
        if (ret.equals("BAD_ACCOUNT")) {
            reportStatus(data, ApplyResult.FAILURE, policyState);
            return ret;
        }

        reportStatus(data, ApplyResult.SUCCESS, policyState);
        reportCreated(data);
        onAccountSaved(data);

        return ret;
    }

    /**
     * Runs after SUCCESS is already reported, so an exception thrown here reaches the caller
     * without changing that report.
     */
    protected void onAccountSaved(final IxneRioAccount data) throws FeatureException {
        //No-op, to be overriden by subclasses
    }

    @Override
    public void delete(Map<String, EmailAccount2> accounts) {

    }

    /**
     * Must return "BAD_ACCOUNT" to mark a rejected account; any other value is passed to
     * applyToDevice as the id.
     */
    protected abstract String validateAccount(final IxneRioAccount data) throws FeatureException;

    protected abstract void applyToDevice(final IxneRioAccount data, final String id, final boolean success) throws FeatureException;

    /**
     * Gates mapping insertion in createMissingAccounts.
     */
    public abstract boolean shouldCreate(final Context context, final IxneRioAccount account) throws FeatureException;

    public abstract String buildAccountId(final Context ac, final IxneRioAccount p) throws FeatureException;

    protected abstract EmailAccountIdMapping buildMapping(IxneRioAccount account, String address);

    /**
     * True means the native account is gone, which allows the mapping and pending action to be
     * removed.
     */
    protected abstract boolean deleteAccountById(final String id) throws FeatureException;

    protected abstract void updateMapping(final EmailAccountIdMapping mapping, final IxneRioAccount account) throws FeatureException;
}
