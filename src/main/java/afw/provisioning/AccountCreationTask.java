/*
 * Runs one Managed Google Play account creation attempt, normally on an executor thread. It uses
 * the stored token if there is one and downloads a token otherwise. It then Base64-decodes the
 * token, optionally removes the existing account, and passes the cleaned token to
 * AndroidForWorkAccountSupport. Outcomes come back through an inner WorkAccountAddedCallback that
 * turns them into AccountCallback calls. Failures found here are posted to the Handler, so that
 * callback runs on the handler's thread.
 */
package afw.provisioning;

import android.accounts.Account;
import android.os.Handler;
import android.util.Base64;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback;

import app.http.HttpClientException;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AccountCreationTask implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(AccountCreationTask.class);

    private final AccountCallback callback;
    private final AndroidForWorkAccountSupport androidForWorkAccountSupport;
    private final AccountRemover accountRemover;
    private final NetworkFilterManager tokenDownloader;
    private final Handler handler;
    private final boolean removeExisting;
    /**
     * An empty string means no token is stored, and run() downloads one instead.
     */
    private final String storedMgpaToken;

    public AccountCreationTask(final AccountCallback callback, final AndroidForWorkAccountSupport androidForWorkAccountSupport,
                               final AccountRemover remover, final NetworkFilterManager tokenDownloader,
                               final Handler handler, final boolean removeExisting, final String storedToken) {
        this.callback = callback;
        this.androidForWorkAccountSupport = androidForWorkAccountSupport;
        this.accountRemover = remover;
        this.tokenDownloader = tokenDownloader;
        this.handler = handler;
        this.removeExisting = removeExisting;
        this.storedMgpaToken = storedToken;
    }

    /**
     * Defers the error report to the Handler's thread. The boolean is Handler.post's queued flag,
     * and run() ignores it.
     */
    private boolean postResult(final WorkAccountAddedCallback errorCallback, final WorkAccountAddedCallback.Error error, final String message) {
        return handler.post(() -> errorCallback.onAccountError(error, message));
    }

    @Override
    public void run() {
        final WorkAccountAddedCallback errorCallback = new WorkAccountAddedCallback() {
            @Override
            public void onAccountError(final WorkAccountAddedCallback.Error error, final String errorMessage) {
                // Example: EMPTY_TOKEN with the missing-token message reaches the callback as
                // "EMPTY_TOKEN Got response but there was no token!".
                final String errorText = error.name() + " " + errorMessage;
                LOG.debug("Account creation has failed " + errorText);
                callback.onAccountError(errorText);
            }

            @Override
            public void onAccountReady(final Account account, final String deviceHint) {
                // Only the account's name and type are passed on, wrapped in NetworkInfo2.
                callback.onAccountAdded(new NetworkInfo2(account.name, account.type), deviceHint);
            }
        };

        try {
            String token = storedMgpaToken;
            if (token.length() == 0) {
                token = tokenDownloader.downloadToken();
            }

            // Covers both a null download result and an empty string. Either one ends in an
            // EMPTY_TOKEN error without touching existing accounts.
            if (token != null && token.length() != 0) {
                // Badly formed Base64 makes decode throw IllegalArgumentException, which the catch
                // below reports as EXCEPTION_ADDING_ACCOUNT.
                byte[] bytes = Base64.decode(token, Base64.DEFAULT);
                Charset charset = Charset.defaultCharset();
                final String mgpaToken = new String(bytes, charset);
                // Removal happens before the add, so a failed add still leaves the old account
                // removed.
                if (removeExisting) {
                    LOG.debug("Try to remove the existing MGPA account");
                    accountRemover.removeVelvaRixAccount();
                }

                // Strips every double quote: a decoded value of "abc" with its quotes becomes abc.
                final String tokenClean = StringsKt.replace(mgpaToken, "\"", "", false);
                androidForWorkAccountSupport.addAndroidForWorkAccount(tokenClean, errorCallback);
            } else {
                postResult(errorCallback, WorkAccountAddedCallback.Error.EMPTY_TOKEN, MISSING_TOKEN_MESSAGE);
            }

        } catch (Exception exception) {
            // Only these four exception types become an EXCEPTION_ADDING_ACCOUNT report, and a
            // null message is sent as an empty string. Any other exception is rethrown out of
            // run() to the executor.
            if (exception instanceof IllegalArgumentException || exception instanceof HttpClientException || exception instanceof IOException || exception instanceof IllegalStateException) {
                LOG.error("Exception", exception);
                String message = exception.getMessage();
                if (message == null) {
                    message = "";
                }

                postResult(errorCallback, WorkAccountAddedCallback.Error.EXCEPTION_ADDING_ACCOUNT, message);
            } else {
                throw exception;
            }
        }

    }

    private static final String MISSING_TOKEN_MESSAGE = "Got response but there was no token!";
}
