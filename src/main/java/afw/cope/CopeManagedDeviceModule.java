/*
 * Guice module for the managed device and COPE managed device models from Android O, under the
 * "cope" module id. configure first runs the base hooks, where this class swaps in ProfileRemover,
 * and then binds the service manager, the tape-backed queues, CopeService, message and event
 * handlers and the profile snapshot item. It ends by calling bindExistingApplicationManager, a
 * hook that CopeManagedDeviceSdk28Module overrides to pick a different application manager on
 * newer releases.
 */
package afw.cope;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import agent.messaging.BackupServiceEnabler;
import agent.messaging.CopeManagedDeviceCopeServiceManager;
import agent.messaging.CopeMessageHandler;
import agent.messaging.CopeStateSubscriber;
import agent.messaging.CopeStatusBroadcaster;
import agent.messaging.CopeAgentManager;
import agent.messaging.InsideAgentMessageQueueProvider;
import agent.messaging.JavascriptQueueProvider;
import agent.messaging.MessageCenterQueueProvider;
import agent.messaging.MirroredEventQueueProvider;
import agent.messaging.NamedBytesCallback;
import agent.messaging.ProfileOwnerConnector;
import agent.messaging.ScriptCommandQueueProvider;
import agent.messaging.TapeQueueClearer;
import agent.messaging.TapeQueueErrorReporter;
import agent.messaging.TapeQueueListener;

import app.cope.DeviceStateReporter;
import app.cope.ProfileOwnerEventHandler;
import app.cope.StartupStateQueueProvider;

import net.quaritor.mobicontrol.afw.cope.CopeEventMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.CopeMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.MessageEntryItemParcelable;
import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;
import net.quaritor.mobicontrol.appcontrol.Cope80ExistingApplicationManager;
import net.quaritor.mobicontrol.appcontrol.CopeExistingApplicationManager;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cope")
public class CopeManagedDeviceModule extends CopeModuleBase {

    // Called from CopeModuleBase.configure, so the profile controller here really removes the
    // profile instead of resolving to UnsupportedProfileController.
    @Override
    void bindProfileController() {
        bind(CopeProfileManager.class).to(ProfileRemover.class);
    }

    @Override
    protected void configure() {
        // Must run first to get the profile controller and plugin installer bindings; Guice
        // rejects a second binding of the same key, so those keys must not be bound again here.
        super.configure();
        bind(CopeManagedDeviceCopeServiceManager.class).in(Singleton.class);
        // Because the target class is bound as a singleton, ProfileOwnerConnector resolves to that
        // same shared instance.
        bind(ProfileOwnerConnector.class).to(CopeManagedDeviceCopeServiceManager.class);
        bind(CopeStatusBroadcaster.class).in(Singleton.class);
        bind(CopeStateSubscriber.class).in(Singleton.class);
        // Each anonymous TypeLiteral keeps its generic argument, so every ObjectQueue element type
        // is a separate key with its own provider; these bindings have no scope, so the provider
        // is asked on each injection.
        bind(new TypeLiteral<com.squareup.tape2.ObjectQueue<String[]>>() {}).toProvider(ScriptCommandQueueProvider.class);
        bind(new TypeLiteral<com.squareup.tape2.ObjectQueue<String>>() {}).toProvider(JavascriptQueueProvider.class);
        bind(new TypeLiteral<com.squareup.tape2.ObjectQueue<CopeAgentStateParcelable>>() {}).toProvider(StartupStateQueueProvider.class);
        bind(new TypeLiteral<com.squareup.tape2.ObjectQueue<MessageEntryItemParcelable>>() {}).toProvider(MessageCenterQueueProvider.class);
        bind(new TypeLiteral<com.squareup.tape2.ObjectQueue<CopeEventMessageParcelable>>() {}).toProvider(MirroredEventQueueProvider.class);
        bind(new TypeLiteral<com.squareup.tape2.ObjectQueue<CopeMessageParcelable>>() {}).toProvider(InsideAgentMessageQueueProvider.class);
        // This singleton is the CopeService that AfwProfileDisabledSnapshotItem and SettingsUtils
        // callers work with.
        bind(CopeService.class).to(CopeAgentManager.class).in(Singleton.class);
        bind(TapeQueueListener.class).to(TapeQueueClearer.class).in(Singleton.class);
        bind(TapeQueueErrorReporter.class).in(Singleton.class);

        // Adds the profile-disabled item to the snapshot item set, so full snapshots carry the
        // AfwProfileDisabled entry.
        getSnapshotItemBinder().addBinding().to(AfwProfileDisabledSnapshotItem.class);

        bind(NamedBytesCallback.class).to(CopeMessageHandler.class);
        bind(ProfileOwnerEventHandler.class).to(DeviceStateReporter.class);

        bind(BackupServiceEnabler.class).in(Singleton.class);
        // Kept last and as a separate call so a subclass can replace just this one binding.
        bindExistingApplicationManager();
    }

    // Default for Android O; the Android P module overrides this method and binds
    // Cope90ExistingApplicationManager instead.
    void bindExistingApplicationManager() {
        bind(CopeExistingApplicationManager.class).to(Cope80ExistingApplicationManager.class).in(Singleton.class);
    }
}
