package afw.provisioning;

import android.accounts.Account;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import comm.messages.LogEventType;

/**
 * Tells the agent how a work account creation ended: an added account goes out on the message
 * bus as MANAGED_ACCOUNT_CREATED (with the account and the device hint, as the account update
 * listener sends it for a Google managed account); an error is logged to the server as a device
 * error.
 */
public class GoogleAccountCallback implements AccountCallback {
    private static final Logger LOG = LoggerFactory.getLogger(GoogleAccountCallback.class);

    private final MessageBus messageBus;

    @Inject
    public GoogleAccountCallback(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void onAccountAdded(NetworkInfo2 account, String deviceHint) {
        LOG.debug("work account added: {}", account);
        MessageBundle data = new MessageBundle();
        data.put("account", new Account(account.getName(), account.getType()));
        data.put("deviceHint", deviceHint == null ? "" : deviceHint);
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.MANAGED_ACCOUNT_CREATED", "gma_action", data));
    }

    @Override
    public void onAccountError(String error) {
        LOG.error("work account creation failed: {}", error);
        messageBus.sendMessage(DsMessage.create("Work account creation failed: " + error, LogEventType.DEVICE_ERROR));
    }
}
