/*
 * Handles the end of an AccountManager add-account request. When the authenticator returns an
 * intent for user interaction, it launches that intent; the three checked failures of the request
 * are only logged.
 */
package afw.provisioning;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountAdditionCallback implements AccountManagerCallback<Bundle> {
    private static final Logger logger = LoggerFactory.getLogger(AccountAdditionCallback.class);
    private final Context context;

    @Inject
    public AccountAdditionCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            // By the time this callback runs, the request has finished, so getResult returns at
            // once. It either gives the result or rethrows the request's failure as one of the
            // exceptions caught below.
            final Bundle result = accountManagerFuture.getResult();
            final Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
            if (intent == null) {
                // The authenticator added the account without needing a user interface.
                return;
            }

            // The context need not be an Activity, so the intent needs a new task to start.
            // Clearing the task makes the launched screen start fresh rather than on top of older
            // activities in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (OperationCanceledException e) {
            logger.error("account addition was canceled", e);
        } catch (IOException e) {
            logger.error("I/O problem creating new account", e);
        } catch (AuthenticatorException e) {
            logger.error("authenticator not registered or failed to respond", e);
        }
    }
}
