/*
 * Extends the mapped handler for accounts managed through PendingEmailAccountManager. Before
 * validation, the account's address is added to the native whitelist. A stored native id may be a
 * plain number matching DIGITS_PATTERN or a reference that the superclass resolves. Deletion first
 * tries the native account by its resolved id. If that fails, it removes the pending account using
 * the parts of the stored reference and drops the mapping row.
 */
package app.email2;

import android.content.Context;

import app.email.AccountWhitelistManager;
import app.feature.FeatureException;
import app.messagebus.MessageBus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import email.EmailConfigConstants;
import email.pending.EmailPendingActionManager;

import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.knox.policy.EmailPolicy;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import installation.EventReporter;

public class ExtendedEmailAccountHandler extends MappedEmailAccountHandler {
    private static final Logger log = LoggerFactory.getLogger(ExtendedEmailAccountHandler.class);
    private final EmailAccountIdMappingDao mappingStore;
    private final AccountWhitelistManager nativeAccountPolicy;
    private final PendingEmailAccountManager accountManager;

    @Inject
    public ExtendedEmailAccountHandler(PendingEmailAccountManager accountManager,
             EmailPendingActionManager accountTracker, EmailAccountIdMappingDao mappingStore,
                                 FeatureReportService reportService, MessageBus dsReporter,
                                 AccountWhitelistManager nativeAccountPolicy,
                                 EmailPolicy emailPolicy, Context context, EventReporter eventReporter) {
        super(accountManager, accountTracker, mappingStore, reportService, dsReporter, emailPolicy, context, eventReporter);
        this.accountManager = accountManager;
        this.mappingStore = mappingStore;
        this.nativeAccountPolicy = nativeAccountPolicy;
    }

    /**
     * A native id matching DIGITS_PATTERN is parsed directly with Long.parseLong. Any other value,
     * such as a joined reference, goes to the superclass lookup. A null mapping gives -1.
     */
    @Override
    protected long getNativeId(EmailAccountIdMapping mapping) throws FeatureException {
        if (mapping == null) {
            return -1;
        }

        if (EmailConfigConstants.DIGITS_PATTERN.matcher(mapping.getNativeId()).matches()) {
            return Long.parseLong(mapping.getNativeId());
        }
        return super.getNativeId(mapping);
    }

    /**
     * Whitelisting runs first, so the address is already on the whitelist when the superclass
     * creates the account.
     */
    @Override
    protected String validateAccount(IxneRioAccount popAccount) throws FeatureException {
        nativeAccountPolicy.addToWhitelist(popAccount.getAddress(), popAccount.getType());
        return super.validateAccount(popAccount);
    }

    /**
     * Returns true only when the native id resolves and the account manager deletes that account.
     * Otherwise, a reference split by PIPE_PATTERN into more than three fields is treated as a
     * pending account: fields 0, 2 and 1 are passed as address, protocol and host, which matches
     * the address|host|protocol|user order from buildReference. The mapping row is then deleted
     * and false is returned. An id with no mapping does nothing and returns false.
     */
    @Override
    protected boolean deleteAccountById(String accountId) throws FeatureException {
        Optional<EmailAccountIdMapping> optional = mappingStore.findByNativeId(accountId);
        if (optional.isPresent()) {
            EmailAccountIdMapping mapping = optional.get();
            long nativeAccId = getNativeId(mapping);
            if (nativeAccId != -1 && accountManager.deleteAccount(nativeAccId)) {
                return true;
            }

            String[] settings = EmailConfigConstants.PIPE_PATTERN.split(mapping.getNativeId());
            if (settings.length > 3) {
                log.debug("remove pending account [{}]", mapping.getNativeId());
                accountManager.removePendingAccount(settings[0], settings[2], settings[1]);
            }
            mappingStore.delete(mapping);
        }
        return false;
    }
}
