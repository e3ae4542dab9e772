/*
 * Stores a composite reference instead of a numeric id. Each mapping's native id is the address,
 * incoming host, protocol and incoming user joined with "|", and the numeric native id is looked
 * up from those parts whenever it is needed. validateAccount creates the account through
 * ExtendedEmailAccountManager and returns that reference. On success, applyToDevice rewrites an
 * existing mapping with the same server id or inserts a new one. finishUpdate skips accounts whose
 * reference no longer resolves, and failures go to the base class.
 */
package app.email2;

import android.content.Context;

import app.email.ExtendedEmailAccountManager;
import app.feature.FeatureException;
import app.messagebus.MessageBus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingBuilder;
import email.EmailAccountIdMappingDao;
import email.pending.EmailPendingActionManager;

import java.util.Map;
import java.util.regex.Pattern;

import app.text.Joiner2;

import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.knox.policy.EmailPolicy;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import installation.EventReporter;

public abstract class MappedEmailAccountHandler extends BaseEmailAccountHandler {
    private static final String SEPARATOR = "|";
    private static final Logger log = LoggerFactory.getLogger(MappedEmailAccountHandler.class);
    /**
     * The pipe is escaped because Pattern treats a bare | as alternation of two empty patterns.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\" + SEPARATOR);
    private final EmailAccountIdMappingDao mappingStore;
    private final EmailPendingActionManager accountTracker;
    private final ExtendedEmailAccountManager ixneRioService;


    @Inject
    public MappedEmailAccountHandler(ExtendedEmailAccountManager ixneRioService, EmailPendingActionManager accountTracker, EmailAccountIdMappingDao mappingStore,
                                 FeatureReportService reportService, MessageBus dsReporter,
                                 EmailPolicy emailPolicy, Context context, EventReporter eventReporter) {
        super(ixneRioService, accountTracker, mappingStore, reportService, dsReporter, emailPolicy, context, eventReporter);
        this.ixneRioService = ixneRioService;
        this.mappingStore = mappingStore;
        this.accountTracker = accountTracker;
    }

    /**
     * Keeps the row id of the found mapping and rebuilds every other field from the new account
     * settings, including the reference. A null account leaves the row as it is.
     */
    private void updateExistingMapping(EmailAccountIdMapping mappingInfo, IxneRioAccount popAccount) {
        log.debug("update account mapping id [{}] with new settings", mappingInfo.getNativeId());
        if (popAccount != null) {
            EmailAccountIdMapping updatedMapping = new EmailAccountIdMappingBuilder()
                    .withId(mappingInfo.getAccountId())
                    .withMobiControlId(popAccount.getId())
                    .withNativeId(buildReference(popAccount, 0))
                    .withUserName(popAccount.getInUser())
                    .withAccountType(popAccount.getType())
                    .withEmailAddress(popAccount.getAddress())
                    .build();
            mappingStore.insert(updatedMapping);
        }
    }

    /**
     * On the new-row path, nativeId is only logged, because buildMapping stores the reference
     * rebuilt from the account instead. Either path then clears the pending action.
     */
    @Override
    protected void applyToDevice(IxneRioAccount popAccount, String nativeId, boolean isCreated) throws FeatureException {
        if (isCreated) {
            Optional<EmailAccountIdMapping> existingMapping = Optional.fromNullable(mappingStore.findByMcId(popAccount.getId()));
            if (existingMapping.isPresent()) {
                updateExistingMapping(existingMapping.get(), popAccount);
            } else {
                log.debug("create new account mapping with id [{}] and settings", nativeId);
                mappingStore.insert(buildMapping(popAccount, nativeId));
            }
            accountTracker.removeAction(popAccount.getId());
        } else {
            super.applyToDevice(popAccount, nativeId, isCreated);
        }
    }

    /**
     * -1 means the stored reference matches no native account, so the superclass update is
     * skipped.
     */
    @Override
    protected void finishUpdate(EmailAccountIdMapping mapping, Map<String, IxneRioAccount> notifications) throws FeatureException {
        long nativeAccountId = getNativeId(mapping);
        if (nativeAccountId == -1) {
            log.debug("email account [{}] does not exist, need to create it ...", mapping.getEmailAddress());
            return;
        }
        super.finishUpdate(mapping, notifications);
    }

    @Override
    protected String buildReference(IxneRioAccount popAccount, long nativeId) {
        return Joiner2.withSeparator(SEPARATOR)
                .join(popAccount.getAddress(), popAccount.getInHost(), popAccount.getProtocol(), popAccount.getInUser());
    }

    @Override
    protected long getNativeId(EmailAccountIdMapping mapping) throws FeatureException {
        if (mapping == null) {
            return -1;
        }
        // Needs four fields. The negative limit keeps trailing empty strings, so an empty inUser
        // still leaves four fields for the fallback lookup.
        String[] settings = SEPARATOR_PATTERN.split(mapping.getNativeId(), -1);
        long nativeId = ixneRioService.getAccountId(settings[0], settings[1], settings[2]);
        // A negative result from the address lookup triggers a retry with field 3, the incoming
        // user, in the address position.
        return (nativeId < 0) ? ixneRioService.getAccountId(settings[3], settings[1], settings[2]) : nativeId;
    }

    /**
     * An auth type of 0 blanks both user and password for that direction, so the account is
     * created without credentials on that side. The outgoing protocol is fixed to smtp.
     */
    @Override
    protected String validateAccount(IxneRioAccount popAccount) throws FeatureException {
        log.debug("Creating account, config={}", popAccount);

        String incomingUser = popAccount.getInUser();
        String incomingPass = popAccount.getInPassword();
        if (popAccount.getInAuthType() == 0) {
            incomingUser = "";
            incomingPass = "";
        }

        String outgoingUser = popAccount.getOutUser();
        String outgoingPass = popAccount.getOutPassword();
        if (popAccount.getOutAuthType() == 0) {
            outgoingUser = "";
            outgoingPass = "";
        }

        long created = ixneRioService.addNewAccount3(popAccount.getAddress(), popAccount.getProtocol(), popAccount.getInHost(), popAccount.getInPort(), incomingUser,
                incomingPass, "smtp", popAccount.getOutHost(), popAccount.getOutPort(), outgoingUser, outgoingPass, popAccount.isOutUseSsl(),
                popAccount.isOutUseTls(), popAccount.isOutAcceptAllCert(), popAccount.isInUseSsl(), popAccount.isInUseTls(), popAccount.isInAcceptAllCert(), popAccount.getSignature(),
                true);

        // -1 from the manager gives the non-empty marker "BAD_ACCOUNT". Any other value gives the
        // joined reference, which does not contain the returned number.
        if (created == -1) {
            return "BAD_ACCOUNT";
        }

        String reference = buildReference(popAccount, created);
        log.debug("Created account {{}}, reference id = {}", popAccount.getAddress(), reference);

        return reference;
    }

    /**
     * Stores the reference rebuilt from the account, as updateExistingMapping does, not the
     * nativeId passed in.
     */
    @Override
    protected EmailAccountIdMapping buildMapping(IxneRioAccount popAccount, String nativeId) {
        return new EmailAccountIdMappingBuilder()
                .withMobiControlId(popAccount.getId())
                .withNativeId(buildReference(popAccount, 0))
                .withUserName(popAccount.getInUser())
                .withAccountType(popAccount.getType())
                .withEmailAddress(popAccount.getAddress())
                .build();
    }
}
