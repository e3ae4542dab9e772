package alerts;

import app.agent.ProvisioningType;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import com.google.inject.multibindings.Multibinder;

import wifi.toggle.ToggleManager;

/**
 * Guice module for the states feature.
 * Binds the states components as eager singletons, registers the "states" apply command
 * and the alert event parser, and adds the provisioning types it handles; the device side
 * profile type is added only while its feature toggle is enabled.
 */
@ManagedModes
@ModuleId("states")
public final class StatesModule extends BaseBindingsModule {

  @Override
  protected void configure() {
    // Eager singletons are created when the injector is built rather than on first injection, so
    // the subscribers among them exist before bus messages arrive.
    bind(StatesProcessor.class).asEagerSingleton();
    bind(AlertRuleScheduler.class).asEagerSingleton();
    bind(AlveVelEngine.class).asEagerSingleton();
    bind(ScriptStatesScheduler.class).asEagerSingleton();
    bind(GeofenceEngine.class).asEagerSingleton();
    getApplyCommandBinder().addBinding("states").to(StatesRefreshCommand.class);
    getAlertEventParserBinder().addBinding().to(CustomDataStateReader.class);

    // Each newSetBinder call for the same type adds to one shared set, so both provisioning types
    // can end up in it.
    Multibinder.newSetBinder(binder(), ProvisioningType.class).addBinding().toInstance(
      ProvisioningType.STATE_POLICY
    );
    // The toggle is read once, during configure, and the result holds for the injector's lifetime.
    if (ToggleManager.isToggleEnabled("AA-4058")) {
      Multibinder.newSetBinder(binder(), ProvisioningType.class).addBinding().toInstance(
        ProvisioningType.DEVICE_SIDE_PROFILE
      );
    }
  }
}
