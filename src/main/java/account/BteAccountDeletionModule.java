/*
 * Guice module that binds BteAccountDeletionRepository to BteAccountDeleter in singleton scope for
 * the three listed device models. It uses the same module id as AccountDeletionStubModule, which
 * binds that interface to DeletionWorker instead.
 */
package account;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import binding.BindingWrapper;
import deletion.BteAccountDeletionRepository;
import dev.misfitlabs.kotlinguice4.KotlinModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Binds BTE deletion components
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@ModuleId("bte-account-deletion")
public final class BteAccountDeletionModule extends KotlinModule {

    @Override
    protected void configure() {
        BindingWrapper<BteAccountDeletionRepository> deletionBinding =
                new BindingWrapper<>(getKotlinBinder().bind(new AccountRemoverTypeLiteral()));
        deletionBinding.getDelegate().to(new BteAccountDeleterTypeLiteral());
        // Singleton scope means every caller shares one BteAccountDeleter, whereas the stub
        // binding sets no scope.
        deletionBinding.getDelegate().in(Singleton.class);
    }

    public static final class AccountRemoverTypeLiteral extends TypeLiteral<BteAccountDeletionRepository> {
    }

    public static final class BteAccountDeleterTypeLiteral extends TypeLiteral<BteAccountDeleter> {
    }
}
