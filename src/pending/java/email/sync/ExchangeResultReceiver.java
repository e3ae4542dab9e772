/*
 * Handles Knox broadcast results for Exchange account adds and deletes, delivered over the message
 * bus. On a successful add it finds the stored Exchange mapping whose native id key has the same
 * address and server. It then rewrites that native id to the numeric account id, clears the
 * pending action and takes the address off the whitelist. On a delete it removes the mapping,
 * found either by address and server or by numeric native id. Every message is passed to
 * ConfigErrorReporter with its operation type and result code.
 */
package email.sync;

import com.google.inject.Inject;

import java.util.Map;

import app.email.AccountWhitelistManager;
import app.email.ConfigErrorReporter;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingBuilder;
import email.EmailAccountIdMappingDao;
import email.EmailConfigConstants;
import email.EmailType;
import email.pending.EmailPendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
        @Subscription("com.samsung.android.knox.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT"),
        @Subscription("com.samsung.android.knox.intent.action.EXCHANGE_ACCOUNT_DELETE_RESULT")
})
public class ExchangeResultReceiver implements MessageReceiver {
    private static final String CONTAINER_ID_KEY = "containerid";
    private static final Logger LOG = LoggerFactory.getLogger(ExchangeResultReceiver.class);

    private final EmailAccountIdMappingDao mappingStore;
    private final EmailPendingActionManager notifier;
    private final AccountWhitelistManager accountRemover;
    private final ConfigErrorReporter resultReporter;

    @Inject
    public ExchangeResultReceiver(final EmailAccountIdMappingDao mappingStore,
                                  final ConfigErrorReporter resultReporter,
                                  final EmailPendingActionManager notifier,
                                  final AccountWhitelistManager accountRemover) {
        this.mappingStore = mappingStore;
        this.notifier = notifier;
        this.accountRemover = accountRemover;
        this.resultReporter = resultReporter;
    }

    // Scans all Exchange mappings and returns the first one whose native id has at least four pipe
    // parts and matches, ignoring case, on address (part 3) and server (part 2); returns null if
    // none match. A native id already replaced by a numeric id has one part and never matches.
    private EmailAccountIdMapping findMapping(final String emailAddress, final String serverAddress) {
        EmailAccountIdMapping matchingMapping = null;
        final Map<String, EmailAccountIdMapping> map = mappingStore.getMapByAccountType(EmailType.EXCHANGE);
        if (map != null && !map.isEmpty()) {
            for (final EmailAccountIdMapping mapping : map.values()) {
                final String nativeId = mapping.getNativeId();
                final String[] nativeIdKVP = EmailConfigConstants.PIPE_SPLIT_PATTERN.split(nativeId);
                // Native id layout: domain|user|server|email
                if ((nativeIdKVP.length > 3)
                        && emailAddress.equalsIgnoreCase(nativeIdKVP[3])
                        && serverAddress.equalsIgnoreCase(nativeIdKVP[2])) {
                    matchingMapping = mapping;
                    LOG.debug("Found matching mapping record for email: [map = {}]", matchingMapping);
                    break;
                }
            }
        }

        return matchingMapping;
    }

    // Removes only the address from the Exchange whitelist; the mapping record stays in the store.
    private void removeMapping(final String emailAddress) {
        accountRemover.removeFromWhitelist(emailAddress, EmailType.EXCHANGE);
    }

    // Builds a copy of the mapping with every field kept except the native id, which becomes the
    // account id, and passes it to insert. A null mapping does nothing.
    private void updateMappingNativeId(final String accountId, final EmailAccountIdMapping mapping) {
        LOG.debug("update account mapping [{}] with new [NativeId = {}]", mapping, accountId);
        if (mapping != null) {
            final EmailAccountIdMapping mappingWithAccountId = new EmailAccountIdMappingBuilder().withId(mapping.getAccountId())
                    .withMobiControlId(mapping.getMobiControlId())
                    .withNativeId(accountId)
                    .withUserName(mapping.getUserName())
                    .withAccountType(mapping.getAccountType())
                    .withEmailAddress(mapping.getEmailAddress())
                    .build();
            mappingStore.insert(mappingWithAccountId);
        }
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        final MessageBundle bundle = message.getBundle();
        // A missing result extra defaults to 1, so it is handled as a failure rather than as
        // success (0).
        final int errorCode = bundle.getInt("com.samsung.android.knox.intent.extra.RESULT", 1);
        // The container id is only logged.
        final int containerId = bundle.getInt(CONTAINER_ID_KEY, 0);
        // Defaults to -1 when the extra is missing.
        final long accountId = bundle.getLong("com.samsung.android.knox.intent.extra.ACCOUNT_ID", -1);
        final String emailAddress = bundle.getString("com.samsung.android.knox.intent.extra.EMAIL_ADDRESS");
        final String serverAddress = bundle.getString("com.samsung.android.knox.intent.extra.SERVER_ADDRESS");
        // Reported operation: 1 = add, 3 = delete, 2 = any other action
        int operationType = 1;

        LOG.debug("[onReceive] Received intent: errorCode={}, accountId={}, emailAddress={}, serverAddress={}, containerId={}", errorCode, accountId, emailAddress, serverAddress, containerId);
        if ("com.samsung.android.knox.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT".equals(message.getAction())) {
            // Only result 0 changes stored state on an add; failed adds are only reported.
            if (errorCode == 0) {
                final EmailAccountIdMapping mapping = findMapping(emailAddress, serverAddress);
                if (mapping != null) {
                    // The native id is rewritten first, so later deletes can still find this
                    // mapping by its numeric id once the address match no longer works.
                    updateMappingNativeId(String.valueOf(accountId), mapping);
                    notifier.removeAction(mapping.getMobiControlId());
                    removeMapping(emailAddress);
                }
            }

        } else if ("com.samsung.android.knox.intent.action.EXCHANGE_ACCOUNT_DELETE_RESULT".equals(message.getAction())) {
            operationType = 3;
            // Delete runs whatever the result code, using the same email and server match, or the
            // numeric account id once a successful add has replaced the native id.
            EmailAccountIdMapping mapping = findMapping(emailAddress, serverAddress);
            if (mapping == null) {
                mapping = mappingStore.findByNativeId(String.valueOf(accountId)).orNull();
            }
            mappingStore.delete(mapping);
        } else {
            operationType = 2;
        }

        // Runs for every message, successes included, with the operation type chosen above.
        resultReporter.reportError(operationType, errorCode, emailAddress);

    }
}
