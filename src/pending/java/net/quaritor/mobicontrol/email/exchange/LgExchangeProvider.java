/*
 * Supplies EmailAccountService instances backed by LgExchangeConfigManager. The constructor builds
 * an LgExchangeConfigReceiver from the injected registry, mapping DAO, pending-action manager,
 * account store and message bus, and registers it, exported, for the EMAIL_EAS_CONFIG_ERROR
 * action. Each get() returns a new LgExchangeAccountManager sharing this provider's config manager
 * and context.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.broadcast.ReceiverRegistrar;

import app.email.EmailAccountRegistry;
import app.email.LgExchangeConfigManager;

import app.messagebus.MessageBus;

import email.EmailAccountIdMappingDao;

import email.exchange.ExchangeAccountStore;

import email.pending.EmailPendingActionManager;

import email.sync.EmailAccountService;

public class LgExchangeProvider implements Provider<EmailAccountService> {

    private final Context context;
    private final LgExchangeConfigManager accountService;

    @Inject
    public LgExchangeProvider(LgExchangeConfigManager accountService,
                              EmailAccountRegistry emailAccountRegistry, EmailAccountIdMappingDao mappingDao, EmailPendingActionManager deferredActionManager,
                              ExchangeAccountStore exchangeAccountStore, MessageBus messageBus, Context ctx, ReceiverRegistrar receiverRegistrar) {
        this.context = ctx;
        this.accountService = accountService;

        LgExchangeConfigReceiver configReceiver = new LgExchangeConfigReceiver(deferredActionManager, emailAccountRegistry,
                mappingDao, exchangeAccountStore, messageBus);

        // Registration happens once per provider instance, so each further instance registers
        // another receiver.
        IntentFilter eac_error_filter = new IntentFilter("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR");
        receiverRegistrar.registerReceiver(context, configReceiver, eac_error_filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public EmailAccountService get() {
        return new LgExchangeAccountManager(accountService, context);
    }
}
