/*
 * Removes accounts from the device in several ways: by exact type, by a name regex, by a single
 * name, by the type of GmailExchangeActivator.MATCHER, by the email mappings in storage, or all at
 * once. Each public method first collects the matching accounts and then removes them one at a
 * time. Removal goes through one of two private helpers. removeAccountFromManager asks
 * AccountManager and reports failure as false. removeGoogleAccount asks GoogleAuthUtil and turns
 * its checked failures into ProvisioningException. Methods that do not declare
 * ProvisioningException pass it on unchanged through rethrowUnchecked.
 */
package afw.provisioning;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import email.sync.GmailExchangeActivator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AccountCleaner implements AccountRemover {

    /**
     * Used only by removeGoogleAccount, which passes it to GoogleAuthUtil.
     */
    private final Context context;
    private final AccountManager accountManager;
    /**
     * Read only by removeAllAccounts, to decide which exchange accounts to remove.
     */
    private final EmailAccountIdMappingDao mappingStorage;

    /**
     * Both formats take the failure count for %d and the type or regex for %s. Formatting with
     * Locale.ENGLISH keeps the digits the same on every device locale.
     */
    private static final String typeFailureMessage = "Failed to remove %d account(s) of type %s";
    private static final String patternFailureMessage = "Failed to remove %d account(s) of pattern %s";

    // Logger
    private final static Logger logger = LoggerFactory.getLogger(AccountCleaner.class);

    @Inject
    public AccountCleaner(final Context context,
                          final AccountManager accountManager,
                          final EmailAccountIdMappingDao mappingStorage) {
        this.context = context;
        this.accountManager = accountManager;
        this.mappingStorage = mappingStorage;
    }

    /**
     * Removes every account whose type equals the argument, through AccountManager. A failed
     * account is counted rather than stopping the loop, and one exception for all of them is
     * thrown only after every account has been tried.
     */
    @Override
    public void removeAccountByName(String accountType) throws ProvisioningException {
        int failures = 0;
        Account[] accounts = accountManager.getAccountsByType(accountType);

        for (Account account : accounts) {
            // A null array element throws NullPointerException here, which nothing in this method
            // catches, so the remaining accounts are skipped.
            Objects.requireNonNull(account);
            if (!removeAccountFromManager(account)) {
                ++failures;
            }
        }

        if (failures != 0) {
            // Arrays.copyOf with length 2 yields the same two values. For example, 2 failures for
            // type "x" give "Failed to remove 2 account(s) of type x".
            String message = String.format(Locale.ENGLISH, typeFailureMessage, Arrays.copyOf(new Object[]{failures, accountType}, 2));
            throw new ProvisioningException(message);
        }
    }

    /**
     * Finds the first account whose name equals the argument ignoring case and removes only that
     * one, through GoogleAuthUtil. With no match it throws NoSuchElementException, and a
     * ProvisioningException from the removal propagates unchanged.
     */
    @Override
    public void removeAccountByToken(String name) throws ProvisioningException {
        Account[] accounts = accountManager.getAccounts();

        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(name)) {
                removeGoogleAccount(account);
                return;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    /**
     * Removes, through GoogleAuthUtil, each account whose type matches MATCHER's type ignoring
     * case. The first ProvisioningException stops the loop and leaves the remaining accounts in
     * place.
     */
    @Override
    public void removeVelvaRixAccount() {
        try {
            ArrayList<Account> toRemove = new ArrayList<>();
            Account[] accounts = accountManager.getAccounts();

            for (Account account : accounts) {
                if (account.type.equalsIgnoreCase(GmailExchangeActivator.MATCHER.getAccountType())) {
                    toRemove.add(account);
                }
            }

            int index = 0;
            int size = toRemove.size();

            while (index < size) {
                Account account = toRemove.get(index);
                ++index;
                removeGoogleAccount(account);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Tests each account name with String.matches, which must match the whole name: "work.*"
     * matches "work1" but not "mywork1". An invalid pattern throws before any account is removed.
     * Failures are counted and reported together, as in removeAccountByName.
     */
    @Override
    public void removeAccountByType(String accountNameRegx) throws ProvisioningException {
        int failures = 0;
        ArrayList<Account> toRemove = new ArrayList<>();
        Account[] accounts = accountManager.getAccounts();

        for (Account account : accounts) {
            String name = account.name;
            if (name.matches(accountNameRegx)) {
                toRemove.add(account);
            }
        }

        int index = 0;
        int size = toRemove.size();

        while (index < size) {
            Account account = toRemove.get(index);
            ++index;
            Objects.requireNonNull(account);
            if (!removeAccountFromManager(account)) {
                ++failures;
            }
        }

        if (failures != 0) {
            String message = String.format(Locale.ENGLISH, patternFailureMessage, Arrays.copyOf(new Object[]{failures, accountNameRegx}, 2));
            throw new ProvisioningException(message);
        }
    }

    /**
     * Lowercases every stored mapping's email and removes only accounts of type
     * com.google.android.gm.exchange whose lowercased name is among them. Using Locale.ROOT for
     * both sides keeps the comparison free of locale-specific case rules. With no mappings nothing
     * is removed.
     */
    @Override
    public void removeAllAccounts() {
        try {
            ArrayList<String> emails = new ArrayList<>();
            Iterable allMappings = this.mappingStorage.findAll();

            for (Object mapping : allMappings) {
                String emailAddress = ((EmailAccountIdMapping) mapping).getEmailAddress();
                String lowercase = emailAddress.toLowerCase(Locale.ROOT);
                emails.add(lowercase);
            }

            // The set drops duplicate addresses and gives constant-time lookups in the loop below.
            Set<String> allowedEmails = new HashSet<>(emails);
            ArrayList<Account> accountsToRemove = new ArrayList<>();
            Account[] exchangeAccounts = accountManager.getAccountsByType("com.google.android.gm.exchange");

            for (Account account : exchangeAccounts) {
                String lowercaseName = account.name.toLowerCase(Locale.ROOT);
                if (allowedEmails.contains(lowercaseName)) {
                    accountsToRemove.add(account);
                }
            }

            int index = 0;
            int size = accountsToRemove.size();

            while (index < size) {
                Account account = accountsToRemove.get(index);
                ++index;
                removeGoogleAccount(account);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Keeps accounts of MATCHER's type, whose type is compared ignoring case, and accounts whose
     * name is in inclusions, compared with case. Every other account is removed. A null list keeps
     * only the MATCHER-type accounts.
     */
    @Override
    public void removeAccounts(List<String> inclusions) {
        ArrayList<Account> toRemove = new ArrayList<>();
        Account[] accounts = accountManager.getAccounts();

        for (Account account : accounts) {
            if (!account.type.equalsIgnoreCase(GmailExchangeActivator.MATCHER.getAccountType()) && (inclusions == null || !inclusions.contains(account.name))) {
                toRemove.add(account);
            }
        }

        int index = 0;
        int size = toRemove.size();

        while (index < size) {
            Account account = toRemove.get(index);
            ++index;

            try {
                Objects.requireNonNull(account);
                // GoogleAuthUtil is tried only when the AccountManager call threw. Any exception
                // for one account is logged, so the loop still reaches the rest.
                if (!removeAccountFromManager(account)) {
                    removeGoogleAccount(account);
                }
            } catch (Exception e) {
                logger.error("Failed to remove account: " + account.name, e);
            }
        }
    }

    /**
     * Removes every account of any type through GoogleAuthUtil. The first ProvisioningException
     * ends the loop with the later accounts untouched.
     */
    @Override
    public void removeAccountsForReset() {
        try {
            Account[] accounts = accountManager.getAccounts();

            for (Account account : accounts) {
                removeGoogleAccount(account);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Only GoogleAuthException and IOException reach the caller, as ProvisioningException.
     * Anything else is logged and swallowed, including the NullPointerException that
     * requireNonNull throws for a null result.
     */
    private final void removeGoogleAccount(Account account) throws ProvisioningException {
        try {
            Objects.requireNonNull(GoogleAuthUtil.removeAccount(this.context, account));
        } catch (GoogleAuthException e) {
            throw new ProvisioningException("Insufficient permissions to remove account", e);
        } catch (IOException e) {
            throw new ProvisioningException("Failed to remove account", e);
        } catch (Exception e) {
            logger.error("Failed to remove enroller account: {}", account.name, e);
        }
    }

    /**
     * Returns true whenever removeAccount returns without throwing. The returned future is not
     * awaited, so true means the request was issued. Any exception is logged and gives false.
     */
    private final boolean removeAccountFromManager(Account account) {
        try {
            this.accountManager.removeAccount(account, null, null, null);
            return true;
        } catch (Exception e) {
            logger.error("Failed to remove the account.", e);
            return false;
        }
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable leaves unchanged. At each call site T is
        // inferred as RuntimeException, so no throws clause is needed. The method never returns;
        // its return type only lets callers write throw for flow analysis.
        throw (T) thrown;
    }

    // Companion
    public static final Companion Companion = new Companion();

    /**
     * Has no members, and the private constructor keeps other classes from creating instances.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
