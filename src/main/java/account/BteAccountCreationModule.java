/*
 * Guice module that puts one shared AfwBteAccountManager behind both AccountCreationRepository and
 * AccountSetupHandler. AfwBteAccountManager itself is bound in singleton scope, and both
 * interfaces link to it, so every injection of either interface resolves to the same instance. It
 * applies to the three listed device models and shares its module id with
 * AccountCreationStubModule.
 */
package account;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import binding.BindingWrapper;
import dev.misfitlabs.kotlinguice4.KotlinModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Binds BTE singleton components.
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@ModuleId("bte-account-creation")
public final class BteAccountCreationModule extends KotlinModule {

    @Override
    protected void configure() {
        new BindingWrapper<>(getKotlinBinder().bind(new ControllerTypeLiteral())).getDelegate().in(Singleton.class);

        BindingWrapper<AccountCreationRepository> repositoryBinding =
                new BindingWrapper<>(getKotlinBinder().bind(new RepositoryTypeLiteral()));
        // Linking to AfwBteAccountManager goes through its own singleton binding, so this
        // interface and the setup handler share one instance rather than getting two.
        repositoryBinding.getDelegate().to(new ControllerImplTypeLiteral());
        repositoryBinding.getDelegate().in(Singleton.class);

        BindingWrapper<AccountSetupHandler> setupServiceBinding =
                new BindingWrapper<>(getKotlinBinder().bind(new SetupServiceTypeLiteral()));
        setupServiceBinding.getDelegate().to(new SetupServiceImplTypeLiteral());
        setupServiceBinding.getDelegate().in(Singleton.class);
    }

    public static final class ControllerTypeLiteral extends TypeLiteral<AfwBteAccountManager> {}

    public static final class RepositoryTypeLiteral extends TypeLiteral<AccountCreationRepository> {}

    public static final class SetupServiceTypeLiteral extends TypeLiteral<AccountSetupHandler> {}

    public static final class ControllerImplTypeLiteral extends TypeLiteral<AfwBteAccountManager> {}

    public static final class SetupServiceImplTypeLiteral extends TypeLiteral<AfwBteAccountManager> {}
}
