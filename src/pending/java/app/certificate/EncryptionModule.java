package app.certificate;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.binding.BaseBindingModule;
import app.binding.KotlinBindingBuilder;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes
@ModuleId("key-parameter")
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
public final class EncryptionModule extends BaseBindingModule {
    @Override
    protected void configure() {
        new KotlinBindingBuilder<>(getKotlinBinder().bind(new KeyProviderTypeLiteral())).typed().to(new KeyStoreFactoryBindingLiteral());

        new KotlinBindingBuilder<>(getKotlinBinder().bind(new NamedKeyProviderTypeLiteral())).annotatedWith(Names.named("AndroidKeyStore")).typed().to(new NamedKeyParameterTypeLiteral());

        new KotlinBindingBuilder<>(getKotlinBinder().bind(new KeyParameterTypeLiteral())).typed().in(Singleton.class);

        new KotlinBindingBuilder<>(getKotlinBinder().bind(new KeyStoreFactoryTypeLiteral())).typed().in(Singleton.class);
    }
}
