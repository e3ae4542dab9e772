/*
 * Shared bindings for the exchange email modules. It makes the pending-action manager, the id
 * store, the profile installer and the account registry singletons. It also registers the wipeeas
 * and eas script commands, the EAS pending-action worker, a snapshot item and the corrector
 * provider. POP_IMAP and EXCHANGE account sources are mapped here. The persister map is created
 * here too, and subclasses fill it in configureMailProtocols.
 */
package email.sync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.email.AccountPersister;
import app.email.AccountSource;
import app.email.EmailAccountRegistry;
import app.email.EmailProfileInstaller;
import app.exchange.snapshot.ExchangeIdsCachedSnapshotItem;
import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;
import app.script.CommandProvider;
import torsarix.EasPendingActionWorker;
import emailconfig.EmailConfigStore;
import email.EmailType;
import email.exchange.ExchangeAccountStore;
import email.exchange.ExchangeIdProvider;
import email.exchange.ExchangeIdStore;
import email.pending.EmailPendingActionManager;

@SuppressWarnings("PMD.ExcessiveImports")
public abstract class ExchangeBaseModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(EmailPendingActionManager.class).in(Singleton.class);
        bind(ExchangeIdProvider.class).to(ExchangeIdStore.class).in(Singleton.class);
        bind(EmailProfileInstaller.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(WipeEasHandler.WIPE_COMMAND).to(WipeEasHandler.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(ExchangeIdsCachedSnapshotItem.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.EAS).to(EasPendingActionWorker.class);
        // Resolved through UserNameFixProvider on each injection rather than bound to a fixed
        // class.
        bind(EmailCorrector.class).toProvider(UserNameFixProvider.class);

        final MapBinder<EmailType, AccountSource> emailAccountMap =
                MapBinder.newMapBinder(binder(), EmailType.class, AccountSource.class);
        emailAccountMap.addBinding(EmailType.POP_IMAP).to(EmailConfigStore.class).in(Singleton.class);
        emailAccountMap.addBinding(EmailType.EXCHANGE).to(ExchangeAccountStore.class).in(Singleton.class);
        bind(EmailAccountRegistry.class).in(Singleton.class);

        MapBinder<EmailType, AccountPersister> emailPersistenceMap =
                MapBinder.newMapBinder(binder(), EmailType.class, AccountPersister.class);

        // Subclass hook run inside configure; it receives the persister map binder so it can add
        // its protocol entries.
        configureMailProtocols(emailPersistenceMap);

        getApplyCommandBinder().addBinding("eas").toProvider(CommandProvider.of(EmailProfileInstaller.class)).in(Singleton.class);
    }

    protected abstract void configureMailProtocols(MapBinder<EmailType, AccountPersister> emailPersistenceMap);
}
