/*
 * Guice module that wires the key factories. Unnamed KeyFactory2 requests get
 * KeyStoreKeyProviderFactory, a KeyFactory2 named "AndroidKeyStore" gets AesGcmKeyFactory, and
 * both concrete factories are bound as singletons. Each binding goes through the Kotlin binder and
 * BindingWrapper, with type-literal subclasses supplying the generic keys.
 */
package app.certificate;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import dev.misfitlabs.kotlinguice4.KotlinModule;
import binding.BindingWrapper;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes
@ModuleId("key-parameter")
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
public final class EncryptionModule extends KotlinModule {
    @Override
    protected void configure() {
        new BindingWrapper<>(getKotlinBinder().bind(new KeyProviderTypeLiteral())).toBinding().to(new KeyStoreFactoryBindingLiteral());

        new BindingWrapper<>(getKotlinBinder().bind(new NamedKeyProviderTypeLiteral())).annotatedWith(Names.named("AndroidKeyStore")).toBinding().to(new NamedKeyParameterTypeLiteral());

        new BindingWrapper<>(getKotlinBinder().bind(new KeyParameterTypeLiteral())).toBinding().in(Singleton.class);

        new BindingWrapper<>(getKotlinBinder().bind(new KeyStoreFactoryTypeLiteral())).toBinding().in(Singleton.class);
    }
}
