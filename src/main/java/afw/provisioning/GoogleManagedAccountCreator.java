/*
 * Creates and lists Google managed accounts through the Android AccountManager. createAccount
 * suspends account restrictions and submits a callback to the working-environment gate. When the
 * gate reports success, or a failure caused by an outdated Play Store, the callback registers the
 * accounts-updated listener and asks AccountManager to add an account of the Google type, passing
 * the enrolled email when one is known. Any other failure is only reported as a device error. The
 * add request's result goes to AccountAdditionCallback, which starts any user interface the
 * authenticator asks for.
 */
package afw.provisioning;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import account.AccountRestrictionController;
import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.control.MessageType;
import app.messagebus.MessageBus;
import comm.messages.LogEventType;

public class GoogleManagedAccountCreator implements AccountListener {
    private static final Logger logger = LoggerFactory.getLogger(GoogleManagedAccountCreator.class);

    private final AccountManager accountManager;
    private final AccountsUpdateListener accountHelper;
    private final AccountAdditionCallback accountAdditionCallback;
    private final WorkingEnvironmentGate environment;
    private final ConnectionSettings connectionSettings;
    private final AccountRestrictionController modifyAccountsManager;
    private final MessageBus messageSender;
    private final Context context;

    /**
     * OS account type string used both for adding accounts and for listing them in getAccounts.
     */
    public static final String GOOGLE_ACCOUNT_TYPE = AndroidWorkAccountType.GOOGLE_MANAGED_ACCOUNTS.toOsAccountType();

    private static Bundle createAccountBundle(final String email) {
        return buildAccountBundle(email);
    }

    private static Bundle buildAccountBundle(final String email) {
        final Optional<String> enrolledEmail = Optional.fromNullable(email);

        if (enrolledEmail.isPresent()) {
            final Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, enrolledEmail.get());

            logger.debug("creating Google account with specified email address '{}'", enrolledEmail.get());

            return bundle;
        } else {
            logger.debug("creating Google account without specified email address");

            return null;
        }
    }

    @Inject
    public GoogleManagedAccountCreator(final AccountManager accountManager,
                                       final AccountsUpdateListener accountHelper,
                                       final AccountAdditionCallback accountAdditionCallback,
                                       final ConnectionSettings connectionSettings,
                                       final WorkingEnvironmentGate environment,
                                       final AccountRestrictionController modifyAccountsManager,
                                       final MessageBus messageSender,
                                       final Context context
    ) {
        this.accountManager = accountManager;
        this.accountHelper = accountHelper;
        this.accountAdditionCallback = accountAdditionCallback;
        this.connectionSettings = connectionSettings;
        this.environment = environment;
        this.modifyAccountsManager = modifyAccountsManager;
        this.messageSender = messageSender;
        this.context = context;
    }

    /**
     * This implementation keeps no state, so there is nothing to reset.
     */
    @Override
    public void resetState() {
    }

    @Override
    public void createAccount() {
        logger.debug("Starting Google account creation");
        modifyAccountsManager.suspendRestrictions();
        // The gate runs one environment check at a time, so this request may wait behind an
        // earlier one before either callback method fires.
        environment.submit(new AccountCreationCallback());
    }

    private class AccountCreationCallback extends WorkingEnvironmentCallback {
        @Override
        public void onFailure(final Error error) {
            // The error value is formatted into a localized message that names the failure.
            final String message = context.getString(R.string.afw_google_managed_account_error_message, error);

            // Both messages go onto the message bus in this order: first a silent connect request,
            // then the error as a device-error log event.
            messageSender.sendMessage(MessageType.CONNECT_SILENT.asMessage());
            messageSender.sendMessage(DsMessage.create(message, LogEventType.DEVICE_ERROR));

            // An outdated Play Store still lets the account be added. Every other error stops here
            // without an add request.
            if (isPlayStoreOutdated(error)) {
                addGoogleAccount();
            }
        }

        @Override
        public void onSuccess() {
            addGoogleAccount();
        }

        private boolean isPlayStoreOutdated(Error error) {
            return error == Error.PLAY_STORE_OUTDATED;
        }

        private void addGoogleAccount() {
            logger.debug("started google managed account creation");

            final Optional<String> enrolledEmail = connectionSettings.getEnrolledUserEmail();

            // Removing the listener before adding it keeps it registered only once, even when
            // account creation runs repeatedly. The null handler delivers updates on the main
            // thread, and false skips an immediate call with the current accounts.
            accountManager.removeOnAccountsUpdatedListener(accountHelper);
            accountManager.addOnAccountsUpdatedListener(accountHelper, null, false);
            // No auth token type, required features or activity are passed. Without an activity,
            // AccountManager returns any needed login screen as an intent in the result, which
            // AccountAdditionCallback launches. The null handler runs that callback on the main
            // thread.
            accountManager.addAccount(
                    GOOGLE_ACCOUNT_TYPE,
                    null,
                    null,
                    createAccountBundle(enrolledEmail.orNull()),
                    null,
                    accountAdditionCallback,
                    null);
        }
    }

    /**
     * Callbacks are not used by this implementation, so the given value is discarded.
     */
    @Override
    public void setCallback(AccountCallback callback) {
    }

    @Override
    public List<String> getAccounts() {
        // Only names are returned, in the order AccountManager gives them. With no accounts of
        // this type the list is empty, never null.
        final Account[] managedAccounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        final List<String> result = new ArrayList<>();

        for (final Account singleAccount : managedAccounts) {
            result.add(singleAccount.name);
        }

        return result;
    }
}
