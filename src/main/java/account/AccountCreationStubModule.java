/*
 * Guice module that binds AccountCreationRepository to StubAccountCreationRepository. The binding
 * has no scope, so each injection may get a new stub, and the module shares its module id with
 * BteAccountCreationModule.
 */
package account;

import com.google.inject.TypeLiteral;

import binding.BindingWrapper;
import dev.misfitlabs.kotlinguice4.KotlinModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Binds stub BTE account creation components
 */
@ManagedModes
@ModuleId("bte-account-creation")
public final class AccountCreationStubModule extends KotlinModule {
    @Override
    protected void configure() {
        new BindingWrapper<>(getKotlinBinder().bind(new RepositoryTypeLiteral())).getDelegate().to(new StubRepositoryTypeLiteral());
    }

    /**
     * Subclassing TypeLiteral lets Guice read the full bound type at runtime.
     */
    public static final class RepositoryTypeLiteral extends TypeLiteral<AccountCreationRepository> {
    }

    public static final class StubRepositoryTypeLiteral extends TypeLiteral<StubAccountCreationRepository> {
    }
}
