/*
 * Runs the resetenterpriseaccount script command, which takes a URL and a numeric account type as
 * its first two arguments. When the BteSupportPolicy reports support, the values are stored in the
 * connection settings and a pending action for the managed Google account type is queued.
 * Otherwise both go straight to the reset service, whose boolean result becomes OK or FAILED. Too
 * few arguments or a non-numeric type fail before anything is changed.
 */
package afw.provisioning;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import account.BteSupportPolicy;
import account.ManagedGoogleAccountType;
import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.pending.PendingActionManager;
import kotlin.text.StringsKt;

/**
 * Implements the resetenterpriseaccount command
 */
public final class ResetEnterpriseAccountCommand implements CommandRunner {
    private static final Logger logger = LoggerFactory.getLogger(ResetEnterpriseAccountCommand.class);

    public static final String COMMAND_NAME = "resetenterpriseaccount";
    /**
     * Any arguments past the second are ignored.
     */
    private static final int MIN_ARGUMENT_COUNT = 2;
    /**
     * Arguments may arrive wrapped in double quotes, which are stripped before use.
     */
    private static final String QUOTE = "\"";

    private final ResetEnterpriseAccountService service;
    private final ConnectionSettings connectionSettings;
    private final PendingActionManager pendingActionManager;

    private final BteSupportPolicy bteAccountUtils;

    /**
     * Position of each argument in the args array.
     */
    private enum ResetArgument {
        URL(0),
        ACCOUNT_TYPE(1);

        private final int index;

        ResetArgument(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return this.index;
        }
    }

    @Inject
    public ResetEnterpriseAccountCommand(
            final ResetEnterpriseAccountService afwResetEnterpriseAccountService,
            final ConnectionSettings connectionSettings,
            final PendingActionManager pendingActionManager,
            final BteSupportPolicy bteAccountUtils) {

        this.service = afwResetEnterpriseAccountService;
        this.connectionSettings = connectionSettings;
        this.pendingActionManager = pendingActionManager;
        this.bteAccountUtils = bteAccountUtils;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // An empty or one-element array fails here, so the index reads below never go out of
        // range.
        if (args.length < MIN_ARGUMENT_COUNT) {
            logger.error("Insufficient arguments provided.");
            return ScriptResult.FAILED;
        }

        if (bteAccountUtils.isSupported()) {
            return resetWithSettings(args);
        }

        return resetEnterpriseAccount(args);
    }

    private ScriptResult resetWithSettings(final String[] args) {
        // removeSurrounding strips the quotes only when the value both starts and ends with one.
        // For example, '"3"' becomes '3', while '"3' stays as it is and then fails to parse.
        final String url = StringsKt.removeSurrounding(args[ResetArgument.URL.getIndex()], QUOTE);
        final String accountTypeString = StringsKt.removeSurrounding(args[ResetArgument.ACCOUNT_TYPE.getIndex()], QUOTE);

        final AndroidWorkAccountType accountType;
        try {
            // parseInt fails on non-digits, blank text or values outside the int range, and in
            // that case the settings are left untouched.
            accountType = AndroidWorkAccountType.fromInt(Integer.parseInt(accountTypeString));
        } catch (NumberFormatException e) {
            logger.error("Invalid account type provided. Unable to proceed with account reset.");
            return ScriptResult.FAILED;
        }

        // This path returns OK once the values are stored and the action is queued; the reset
        // service is not called here.
        connectionSettings.setAccountRequestTokenUrl(url);
        connectionSettings.setAccountType(accountType);

        pendingActionManager.addPendingAction(new ManagedGoogleAccountType());

        final ScriptResult okResult = ScriptResult.OK;

        return okResult;
    }

    private ScriptResult resetEnterpriseAccount(final String[] args) {
        final String url = StringsKt.removeSurrounding(args[ResetArgument.URL.getIndex()], QUOTE);
        final String accountTypeString = StringsKt.removeSurrounding(args[ResetArgument.ACCOUNT_TYPE.getIndex()], QUOTE);

        AndroidWorkAccountType accountType;
        try {
            accountType = AndroidWorkAccountType.fromInt(Integer.parseInt(accountTypeString));
        } catch (NumberFormatException e) {
            logger.error("Invalid account type provided. Unable to proceed with account reset.");
            return ScriptResult.FAILED;
        }

        // The service decides success, and FAILED is returned when it reports false.
        if (service.resetAccount(url, accountType)) {
            return ScriptResult.OK;
        } else {
            return ScriptResult.FAILED;
        }
    }

}
