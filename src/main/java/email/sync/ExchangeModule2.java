/*
 * Guice module with module id "exchange" that keeps the base module's bindings, adds no persisters
 * in its protocol hook, and binds EmailAccountService to a single NoOpAccountHandler.
 */
package email.sync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.email.AccountPersister;
import app.modules.ModuleId;
import email.EmailType;

@ModuleId("exchange")
public class ExchangeModule2 extends ExchangeBaseModule {
    @Override
    protected void configureMailProtocols(final MapBinder<EmailType, AccountPersister> binder) {
    }

    @Override
    protected void configure() {
        super.configure();

        bind(EmailAccountService.class).to(NoOpAccountHandler.class).in(Singleton.class);
    }
}
