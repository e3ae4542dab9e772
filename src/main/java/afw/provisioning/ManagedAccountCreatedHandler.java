package afw.provisioning;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import account.AccountRestrictionController;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Once a managed account is created, the account restrictions that its creation suspended are
 * enforced again and the account pending actions are dropped.
 */
@Subscriber
public class ManagedAccountCreatedHandler {
    private static final Logger LOG = LoggerFactory.getLogger(ManagedAccountCreatedHandler.class);

    private final AccountRestrictionController restrictionController;
    private final MessageBus messageBus;

    @Inject
    public ManagedAccountCreatedHandler(AccountRestrictionController restrictionController, MessageBus messageBus) {
        this.restrictionController = restrictionController;
        this.messageBus = messageBus;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.MANAGED_ACCOUNT_CREATED"))
    public void onManagedAccountCreated() {
        LOG.debug("managed account created");
        restrictionController.resumeRestrictions();
        messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.lockdown.DELETE_MGPA_PENDING_ACTION"));
    }
}
