/*
 * Provides the Guice setup shared by every eSIM variant. configure registers the esim_policy
 * script command and two pending-action workers, then calls the three abstract hooks so each
 * subclass binds the profile factory, result handler and activation prompter, and finally binds
 * the roles common to all variants. Guice rejects a second binding for the same key, so subclasses
 * must bind these roles only through the hooks and must not repeat any key bound here.
 */
package app.esim;

import app.catalog.provider.DefaultMutexWithTimeout;
import app.catalog.provider.TimedMutex;
import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;

import commands.EsimPolicyCommand;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.esim.Afw150ESimProcessor;
import net.quaritor.mobicontrol.esim.ESimActionHandler;
import net.quaritor.mobicontrol.esim.ESimCallbackResultProcessor;
import net.quaritor.mobicontrol.esim.ESimDeleteSubscriptionReceiver;
import net.quaritor.mobicontrol.esim.ESimDownloadSubscriptionReceiver;
import net.quaritor.mobicontrol.esim.ESimStatusNotificationSender;

public abstract class EsimBindingModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("esim_policy").to(EsimPolicyCommand.class).in(Singleton.class);
        // ESIM_RESOLVE_ERROR actions are handled by EsimResolutionFragment, which reads the extras
        // that EsimResolveErrorNotifier puts into the action.
        getPendingActionWorkerBinder().addBinding(PendingActionType.ESIM_RESOLVE_ERROR).to(EsimResolutionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.ESIM_REMOVE).to(StartSimSettingsPendingAction2.class);
        bindPendingActions();
        bindReceivers();
        bindResolvableErrors();
        bind(ESimDownloadSubscriptionReceiver.class).in(Singleton.class);
        bind(ESimDeleteSubscriptionReceiver.class).in(Singleton.class);
        bind(EmbeddedSubscriptionsManager.class).in(Singleton.class);
        bind(ESimActionSink.class).to(Afw150ESimProcessor.class).in(Singleton.class);
        bind(ESimNotifier.class).to(ESimStatusNotificationSender.class).in(Singleton.class);
        bind(ESimOperationObserver.class).to(DefaultESimOperationsStateChangeListener.class).in(Singleton.class);
        bind(ESimActivationCallback.class).to(EsimResolveErrorNotifier.class).in(Singleton.class);
        bind(EsimStatusListener.class).to(ESimActionHandler.class).in(Singleton.class);
        bind(ESimProfileListener.class).to(ESimCallbackResultProcessor.class).in(Singleton.class);
        // This binding has no scope, so each injection point receives its own mutex instance.
        bind(TimedMutex.class).to(DefaultMutexWithTimeout.class);
        // Two minutes converted to milliseconds gives 120000, which is injected wherever a long
        // named default-esim-timeout is requested.
        bind(Long.TYPE).annotatedWith(Names.named("default-esim-timeout")).toInstance(Long.valueOf(TimeUnit.MINUTES.toMillis(2)));
        bind(EmbeddedSubscriptionsChangesListener.class).in(Singleton.class);
    }

    public abstract void bindPendingActions();

    public abstract void bindReceivers();

    public abstract void bindResolvableErrors();
}
