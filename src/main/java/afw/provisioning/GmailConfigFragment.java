package afw.provisioning;

import android.os.Bundle;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Gmail Exchange account pending actions (start and start-removal): the user's tap hands the
 * action's data to the Gmail launcher that the action's message names ("notify":
 * app.exchange.GmailActions' create or delete action), with the account as "settings" and the
 * address to remove as "email". The arguments are the pending action's message data
 * (app.exchange.ExchangeEmailPolicy, app.exchange.GmailAccountRemover).
 */
public class GmailConfigFragment extends PendingActionFragment {
    private static final Logger LOG = LoggerFactory.getLogger(GmailConfigFragment.class);

    static final String ACCOUNT = "eas";
    static final String EMAIL = "email";
    static final String LAUNCHER = "notify";

    private final MessageBus messageBus;

    @Inject
    public GmailConfigFragment(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    protected void executePendingAction() {
        final Bundle arguments = getArguments();
        final String launcher = arguments == null ? null : arguments.getString(LAUNCHER);
        if (launcher == null) {
            LOG.error("The pending action names no Gmail launcher");
            return;
        }
        final MessageBundle data = new MessageBundle();
        data.put("settings", arguments.get(ACCOUNT));
        data.putString(EMAIL, arguments.getString(EMAIL));
        messageBus.sendMessage(Message2.forDestinationWithExtras(launcher, data));
    }
}
