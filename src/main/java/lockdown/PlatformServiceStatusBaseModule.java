/*
 * Binds the LockdownStatus key, named through StatusProviderTypeBase, to EmptyStatusProvider as a
 * singleton, so the injected status reports active with an empty label. It shares its module id
 * with PlatformServiceStatusModule, which binds the same key for a narrower device group.
 */
package lockdown;

import com.google.inject.Singleton;
import com.google.inject.binder.AnnotatedBindingBuilder;

import app.binding.KotlinBindingModule;
import app.bindingdsl.KotlinAnnotatedBindingBuilder;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("platform-service-status")
public final class PlatformServiceStatusBaseModule extends KotlinBindingModule {
    @Override
    protected void configure() {
        AnnotatedBindingBuilder builder = getKotlinBinder().bind(new StatusProviderTypeBase());
        KotlinAnnotatedBindingBuilder bindingBuilder = new KotlinAnnotatedBindingBuilder<>(builder);
        bindingBuilder.getDelegate().to(new EmptyStatusType());
        bindingBuilder.getDelegate().in(Singleton.class);
    }
}
