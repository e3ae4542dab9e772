/*
 * Base class for persisting Exchange-style email accounts. It keeps an id-mapping repository in
 * step with the accounts it is given, leaving the per-account work to subclasses through abstract
 * hooks. applySettings applies each incoming account, then deletes every repository mapping of
 * getAccountType() that the incoming map no longer contains. store deletes all mappings of that
 * type before adding each account again. A mapping is removed only after accountStore confirms the
 * native account was deleted, and unregisterAccount runs only in that case.
 */
package app.exchange;

import app.feature.FeatureException;
import app.util2.KeyValueStore;

import app.email.AccountPersister;
import app.email.EmailAccount2;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import email.EmailType;
import email.exchange.AccountFactory;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;
import email.pending.EmailPendingActionManager;
import email.sync.EmailAccountException;
import email.sync.EmailAccountService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractExchangeAccountSync implements AccountPersister {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractExchangeAccountSync.class);

    protected static final Pattern SERVER_PATTERN = Pattern.compile("([\\w\\-\\.]+\\.[\\w]{2,})|(([\\d]{1,3}\\.){3}[\\d]{1,3})");
    private final EmailAccountService accountStore;

    private final EmailAccountIdMappingDao accountRepository;
    private final EmailPendingActionManager appManager;
    private final AccountFactory policyStore;

    protected AbstractExchangeAccountSync(EmailAccountService accountStore, EmailAccountIdMappingDao accountRepository,
                                          EmailPendingActionManager appManager, AccountFactory policyStore) {
        this.accountStore = accountStore;
        this.accountRepository = accountRepository;
        this.appManager = appManager;
        this.policyStore = policyStore;
    }

    protected abstract void applyAccountSettings(EmailAccount2 settings, KeyValueStore config) throws FeatureException;

    protected abstract void removeSettings(EmailAccount2 settings) throws FeatureException;

    protected abstract void addSettings(EmailAccount2 settings) throws FeatureException;

    protected abstract EmailType getAccountType();

    protected abstract void clearAll();

    protected abstract void prepareAccount(FullExchangeAccount account);

    protected abstract void updateAccount(FullExchangeAccount account);

    protected abstract void unregisterAccount(FullExchangeAccount account);

    /**
     * Used only to test whether the map is empty. Any value that is not an ExchangeAccount2 makes
     * the cast throw ClassCastException.
     */
    private static List<ExchangeAccount2> toSettingsList(Map<String, EmailAccount2> map) {
        List<ExchangeAccount2> settingsList = new ArrayList<>();
        for (EmailAccount2 account : map.values()) {
            settingsList.add((ExchangeAccount2) account);
        }
        return settingsList;
    }

    /**
     * The pending action keyed by the mapping's MobiControl id is removed for every item, even
     * when the deletion fails. The mapping row is deleted only when deleteAccount reports that the
     * native account was removed, so a failed deletion leaves the row in place for a later pass.
     */
    private void removeAccounts(Collection<EmailAccountIdMapping> accounts) throws FeatureException {
        for (EmailAccountIdMapping item : accounts) {
            appManager.removeAction(item.getMobiControlId());
            if (deleteAccount(item.getNativeId(), item.getEmailAddress())) {
                accountRepository.delete(item);
            }
        }
    }

    /**
     * Replaces every stored account of this type: all existing mappings go through removeAccounts
     * first, then addSettings runs once for each incoming account.
     */
    @Override
    public void store(Map<String, EmailAccount2> map) throws FeatureException {
        removeAccounts(accountRepository.getMapByAccountType(getAccountType()).values());
        for (EmailAccount2 account : map.values()) {
            addSettings(account);
        }
    }

    /**
     * Incoming ids are crossed off a repository snapshot of this account type, and whatever
     * remains afterwards is deleted. For example, if the repository holds ids 1, 2 and 3 and the
     * map holds 2 and 4, only 1 and 3 are removed.
     */
    @Override
    public void applySettings(final Map<String, EmailAccount2> map, KeyValueStore settings) throws FeatureException {
        LOG.debug("started");
        List<ExchangeAccount2> settingsList = toSettingsList(map);
        // An empty map lets the subclass clear everything. Processing still continues, so every
        // repository mapping of this type is deleted afterwards.
        if (settingsList.isEmpty()) {
            clearAll();
        }
        Map<String, EmailAccountIdMapping> accountsInRepo = accountRepository.getMapByAccountType(getAccountType());

        for (EmailAccount2 next : map.values()) {
            ExchangeAccount2 item = (ExchangeAccount2) next;

            LOG.debug("Processing settings: {} ({})({})", item.getDisplayName(), item.getType(), item.getId());

            // Removing the id keeps this account out of the deletion pass at the end. Ids not
            // present in the repository are simply applied as new accounts.
            if (accountsInRepo.containsKey(item.getId())) {
                accountsInRepo.remove(item.getId());
            }

            applyAccountSettings(next, settings);
        }

        // Runs after all accounts have been applied, and afterApply runs after that with the
        // original map.
        removeAccounts(accountsInRepo.values());
        afterApply(map);
    }

    @Override
    public void delete(Map<String, EmailAccount2> map) throws FeatureException {
        for (EmailAccount2 settings : map.values()) {
            removeSettings(settings);
        }
    }

    /**
     * The emailAddress is used only to build the account handed to unregisterAccount, and only
     * when the store reports a removal. An EmailAccountException is rethrown as a FeatureException
     * tagged "eas", which stops the removeAccounts loop.
     */
    protected boolean deleteAccount(String accountId, String emailAddress) throws FeatureException {
        try {
            LOG.debug("Deleting EAS account [{}]", accountId);
            boolean removed = accountStore.deleteAccount(accountId);
            if (removed) {
                FullExchangeAccount exchangeAccount = policyStore.create(emailAddress);
                unregisterAccount(exchangeAccount);
            }
            LOG.debug("Deletion status: [{}]", removed);
            return removed;
        } catch (EmailAccountException e) {
            throw new FeatureException("eas", e);
        }
    }

    /**
     * Hook with an empty body, called last by applySettings. Its package-private visibility means
     * only subclasses in app.exchange can override it.
     */
    void afterApply(Map<String, EmailAccount2> settingsMap) {
    }

    protected EmailAccountIdMappingDao getAccountRepository() {
        return accountRepository;
    }

    protected EmailAccountService getAccountStore() {
        return accountStore;
    }

    protected EmailPendingActionManager getAppManager() {
        return appManager;
    }

    /**
     * Uses matches(), so the whole value must fit the pattern, not just part of it.
     */
    protected boolean matchesPattern(String value, Pattern pattern) {
        return pattern.matcher(value).matches();
    }
}
