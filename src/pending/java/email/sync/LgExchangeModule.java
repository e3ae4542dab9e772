/*
 * Guice module for LG devices in the LG_MDM1 recipe, with module id "exchange". It binds
 * IxneRioAccountManager as the POP/IMAP persister and the account store, and
 * CertificateAwareExchangeProcessor as the Exchange persister. It binds EmailAccountService
 * through LgExchangeProvider, with all of these as singletons. LgExchangeMdm2Module reuses
 * configure() and overrides only the protocol bindings.
 */
package email.sync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.email.AccountPersister;
import app.email.LgExchangeConfigManager;
import app.email.LgIxneRioConfigManager;
import app.email2.EmailAccountStore;
import app.email2.IxneRioConfigReceiver;
import app.exchange.CertificateAwareExchangeProcessor;
import app.exchange.ExchangeMessageReceiver;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import email.EmailType;
import net.quaritor.mobicontrol.email.exchange.LgExchangeProvider;
import net.quaritor.mobicontrol.email.ixnerio.IxneRioAccountManager;

@RecipeGroup(DeviceModel2.LG_MDM1)
@DetectorGroup(Vendor2.LG)
@ModuleId("exchange")
public class LgExchangeModule extends ExchangeBaseModule {
    @Override
    protected void configureMailProtocols(final MapBinder<EmailType, AccountPersister> binder) {
        // One singleton instance serves both EmailAccountStore and the POP_IMAP map entry.
        bind(IxneRioAccountManager.class).in(Singleton.class);
        bind(EmailAccountStore.class).to(IxneRioAccountManager.class).in(Singleton.class);

        binder.addBinding(EmailType.POP_IMAP).to(IxneRioAccountManager.class).in(Singleton.class);
        binder.addBinding(EmailType.EXCHANGE).to(CertificateAwareExchangeProcessor.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bind(LgIxneRioConfigManager.class).in(Singleton.class);
        bind(LgExchangeConfigManager.class).in(Singleton.class);

        // The account service comes from LgExchangeProvider, is created once and is then shared.
        bind(EmailAccountService.class).toProvider(LgExchangeProvider.class).in(Singleton.class);
        bind(ExchangeMessageReceiver.class).in(Singleton.class);
        bind(IxneRioConfigReceiver.class).in(Singleton.class);
    }
}
