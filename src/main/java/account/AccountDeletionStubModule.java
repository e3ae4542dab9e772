/*
 * Guice module that binds BteAccountDeletionRepository to DeletionWorker, so code asking for the
 * deletion repository gets that class; it uses the same module id as BteAccountDeletionModule.
 */
package account;

import com.google.inject.TypeLiteral;

import binding.BindingWrapper;
import deletion.BteAccountDeletionRepository;
import dev.misfitlabs.kotlinguice4.KotlinModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import stubs.DeletionWorker;

/**
 * Binds stub BTE account deletion components
 */
@ManagedModes
@ModuleId("bte-account-deletion")
public final class AccountDeletionStubModule extends KotlinModule {
    @Override
    protected void configure() {
        // No scope is set here, unlike BteAccountDeletionModule, which makes BteAccountDeleter a
        // singleton.
        new BindingWrapper<>(getKotlinBinder().bind(new AccountRemoverTypeLiteral())).getDelegate().to(new DeletionWorkerTypeLiteral());
    }

    public static final class AccountRemoverTypeLiteral extends TypeLiteral<BteAccountDeletionRepository> {
    }

    public static final class DeletionWorkerTypeLiteral extends TypeLiteral<DeletionWorker> {
    }
}
