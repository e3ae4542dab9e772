/*
 * Turns a boolean feature setting into account-addition blocking on the device. When on, every
 * account type the account policy reports as supported is added to its addition blacklist with a
 * match-everything pattern; when off, each type's blacklist is cleared. setFeatureState writes a
 * log entry, fetches the supported types and then blocks or unblocks them. currentFeatureState
 * reports true only when every supported type has a blacklist entry holding that pattern. Both
 * treat a null or empty type list as a failed fetch, and both wrap a SecurityException from the
 * policy in FeatureControlException.
 */
package account.restriction;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.samsung.android.knox.accounts.AccountControlInfo;
import com.samsung.android.knox.accounts.DeviceAccountPolicy;

import java.util.List;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisableAccountAdditionFeature extends SettingsBooleanFeature {

    /**
     * Regex matching any account name. It is written as the blacklist entry and also searched for
     * as an exact string when reading state, so both uses must stay identical.
     */
    private static final String ALL_ACCOUNTS_PATTERN = ".*";
    private static final List<String> allAccountsPatterns = ImmutableList.of(ALL_ACCOUNTS_PATTERN);

    private static final Logger logger = LoggerFactory.getLogger(DisableAccountAdditionFeature.class);

    private final DeviceAccountPolicy accountPolicy;

    @Inject
    public DisableAccountAdditionFeature(SettingsStorage settingsStorage,
                                         DeviceAccountPolicy accountPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableAccountAddition"));
        this.accountPolicy = accountPolicy;
    }

    /**
     * A failure for one type is only logged and the loop goes on, so a call can leave some types
     * blocked and others not, without telling the caller.
     */
    private void blockAccountTypes(List<String> supportedAccountTypes) {
        for (String accountType : supportedAccountTypes) {
            String message =  accountPolicy.addAccountsToAdditionBlackList(accountType, allAccountsPatterns) ?
                    "successfully added to blacklist" : "failed to be added to blacklist";
            logger.debug("AccountType {} {}", accountType, message);
        }
    }

    /**
     * Stops at the first unblocked type. An empty list would give true, which is why
     * currentFeatureState checks for emptiness before calling this.
     */
    private boolean allAccountTypesBlocked(List<String> supportedAccountTypes) {
        for (String accountType : supportedAccountTypes) {
            if (!isAccountTypeBlocked(accountType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A type counts as blocked only if some returned blacklist contains the exact ".*" entry.
     * Other patterns for the type, an empty result or a null result all count as not blocked.
     */
    private boolean isAccountTypeBlocked(String accountType) {
        List<AccountControlInfo> accountControlInfoList =
                accountPolicy.getAccountsFromAdditionBlackLists(accountType);
        if (accountControlInfoList != null) {
            for (AccountControlInfo accountControlInfo : accountControlInfoList) {
                if (accountControlInfo.entries.contains(ALL_ACCOUNTS_PATTERN)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * As with blocking, failures are only logged per type and never reach the caller.
     */
    private void unblockAccountTypes(List<String> supportedAccountTypes) {
        for (String accountType : supportedAccountTypes) {
            String message = accountPolicy.clearAccountsFromAdditionBlackList(accountType) ?
                    "successfully removed from blacklist" : "failed to be removed from blacklist";
            logger.debug("AccountType {} {}", accountType, message);
        }
    }

    /**
     * A null result from the policy becomes an empty immutable list, so callers test isEmpty
     * rather than null.
     */
    private List<String> fetchSupportedAccountTypes() {
        return Optional.fromNullable(accountPolicy.getSupportedAccountTypes())
                .or(ImmutableList::of);
    }

    @Override
    protected void setFeatureState(boolean state) throws FeatureControlException {
        // Registered with the negated state before any policy call, so the entry is logged even
        // when fetching types fails and nothing changes.
        final LogEntry logEntry = new LogEntry("DisableAccountAddition", !state);
        LogRegistry.register(logEntry);

        List<String> supportedAccountTypes = fetchSupportedAccountTypes();
        if (supportedAccountTypes.isEmpty()) {
            logger.debug("Failed to fetch supported account types.");
            return;
        }
        // Only SecurityException is converted to FeatureControlException; other runtime exceptions
        // pass through unchanged.
        try {
            if (state) {
                blockAccountTypes(supportedAccountTypes);
            } else {
                unblockAccountTypes(supportedAccountTypes);
            }
        } catch (SecurityException e) {
            throw new FeatureControlException(e);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        List<String> supportedAccountTypes = fetchSupportedAccountTypes();
        if (supportedAccountTypes.isEmpty()) {
            logger.debug("Failed to fetch supported account types.");
            // Reports not blocked, rather than throwing, when the types cannot be fetched.
            return false;
        }

        try {
            boolean result = allAccountTypesBlocked(supportedAccountTypes);
            logger.debug("Current State : {}", result);
            return result;
        } catch (SecurityException e) {
            throw new FeatureControlException(e);
        }
    }
}
