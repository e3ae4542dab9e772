/*
 * Bindings for managed work profile and device modes on Lollipop and later, where exchange mail is
 * set up as an app-side account that is watched in AccountManager. It maps the GMAIL email type to
 * its account store and to the ExchangeEmailPolicy persister. Activation goes to
 * GmailExchangeActivator and removal to AccountListenerHandler. Workers are registered for the
 * EAS_GMAIL pending-action types.
 */
package email.sync;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.email.AccountPersister;
import app.email.AccountSource;
import app.email.EmailAccountRegistry;
import app.email.EmailProfileInstaller;
import app.exchange.AccountRemover;
import app.exchange.ExchangeEmailPolicy;
import app.exchange.GmailAccountRemover;
import app.exchange.GmailLauncher;
import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.pending.PendingActionType;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.script.CommandProvider;
import afw.provisioning.GmailConfigFragment;
import torsarix.EasPendingActionWorker;
import email.EmailType;
import email.exchange.ExchangeIdProvider;
import email.exchange.ExchangeIdStore;
import email.exchange.GmailAccountStore;
import email.pending.EmailPendingActionManager;

/**
 * Exchange setup for Android for Work managed devices, using Gmail accounts.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "exchange")
public class ExchangeModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        final MapBinder<EmailType, AccountSource> emailAccountMap = MapBinder.newMapBinder(binder(), EmailType.class, AccountSource.class);
        emailAccountMap.addBinding(EmailType.GMAIL).to(GmailAccountStore.class).in(Singleton.class);
        bind(EmailAccountRegistry.class).in(Singleton.class);
        bind(EmailProfileInstaller.class).in(Singleton.class);
        bind(ExchangeIdProvider.class).to(ExchangeIdStore.class).in(Singleton.class);
        // Each abstract handler is bound to its concrete class, and the concrete class is made a
        // singleton separately, so injecting either type yields the same instance.
        bind(ExchangeActivationHandler.class).to(GmailExchangeActivator.class);
        bind(GmailExchangeActivator.class).in(Singleton.class);
        bind(AccountRemovalHandler.class).to(AccountListenerHandler.class);
        bind(AccountListenerHandler.class).in(Singleton.class);
        bind(AccountRemover.class).to(GmailAccountRemover.class);
        bind(GmailAccountRemover.class).in(Singleton.class);
        bind(EmailPendingActionManager.class).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.EAS_GMAIL).to(EasPendingActionWorker.class);
        // Adds this module's GMAIL entry to the EmailType-to-AccountPersister map.
        MapBinder.newMapBinder(
                binder(),
                EmailType.class,
                AccountPersister.class)
                .addBinding(EmailType.GMAIL)
                .to(ExchangeEmailPolicy.class);
        getApplyCommandBinder().addBinding("eas").toProvider(CommandProvider.of(EmailProfileInstaller.class)).in(Singleton.class);
        // The start action and the start-removal action both use GmailConfigFragment as their
        // worker.
        getPendingActionWorkerBinder().addBinding(PendingActionType.EAS_GMAIL_START).to(GmailConfigFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.EAS_GMAIL_START_REMOVAL).to(GmailConfigFragment.class);
        bind(GmailLauncher.class).in(Singleton.class);
    }

}
