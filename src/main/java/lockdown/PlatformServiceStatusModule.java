/*
 * For managed devices in the listed recipe group, binds the LockdownStatus key, named through
 * StatusProviderType, to the framework loading status class in this package as a singleton. The
 * injected status is then active only once the framework helper reports ready.
 */
package lockdown;

import com.google.inject.Singleton;
import com.google.inject.binder.AnnotatedBindingBuilder;

import app.binding.KotlinBindingModule;
import app.bindingdsl.KotlinAnnotatedBindingBuilder;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes( {DeviceModel2.AFW_MANAGED_DEVICE} )
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@ModuleId("platform-service-status")
public final class PlatformServiceStatusModule extends KotlinBindingModule {
  @Override
  protected void configure() {
    AnnotatedBindingBuilder builder = getKotlinBinder().bind(new StatusProviderType());
    KotlinAnnotatedBindingBuilder bindingBuilder = new KotlinAnnotatedBindingBuilder<>(builder);
    bindingBuilder.getDelegate().to(new ZebraStatusType());
    bindingBuilder.getDelegate().in(Singleton.class);
  }
}
