/*
 * Guice module for LG devices in the LG_MDM2, LG_MDM23, LG_MDM31 and LG_MDM621 recipes. It
 * inherits LgExchangeModule's configure() but switches the POP/IMAP persister and the account
 * store to LgIxneRioConfigAdapter, keeping CertificateAwareExchangeProcessor for Exchange.
 */
package email.sync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.email.AccountPersister;
import app.email2.EmailAccountStore;
import app.email2.LgIxneRioConfigAdapter;
import app.exchange.CertificateAwareExchangeProcessor;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import email.EmailType;

@RecipeGroup({DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("exchange")
public class LgExchangeMdm2Module extends LgExchangeModule {
    @Override
    protected void configureMailProtocols(final MapBinder<EmailType, AccountPersister> binder) {
        // Bound as its own singleton so the account store and the POP_IMAP map entry share one
        // adapter instance.
        bind(LgIxneRioConfigAdapter.class).in(Singleton.class);
        bind(EmailAccountStore.class).to(LgIxneRioConfigAdapter.class).in(Singleton.class);

        binder.addBinding(EmailType.POP_IMAP).to(LgIxneRioConfigAdapter.class).in(Singleton.class);
        binder.addBinding(EmailType.EXCHANGE).to(CertificateAwareExchangeProcessor.class).in(Singleton.class);
    }
}
