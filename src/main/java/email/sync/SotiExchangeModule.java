/*
 * Exchange module for a set of vendor MDM recipe groups that builds on the shared base bindings.
 * Its persister hook maps POP_IMAP to the singleton device account handler and EXCHANGE to
 * ExchangeAccountProcessor. configure runs the base bindings first. It then binds
 * EmailAccountService to an ActiveSync manager, MailService through MailServiceProvider, and two
 * receivers as singletons.
 */
package email.sync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import mail.MailService;
import net.quaritor.mobicontrol.email.exchange.SotiExchangeActiveSyncManager;

import app.email.AccountPersister;
import app.email2.IxneRioDeviceAccountHandler;
import app.exchange.ExchangeAccountProcessor;
import app.exchange.ExchangeMessageReceiver;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.ixnerio.policy.IxneRioConfigReceiver;
import app.ixnerio.policy.IxneRioPolicyHandler;
import email.EmailType;

@ServiceMarker
@RecipeGroup(
        {
                DeviceModel2.SOTI_MDM10,
                DeviceModel2.SOTI_MDM118,
                DeviceModel2.SOTI_MDM120,
                DeviceModel2.SOTI_MDM122,
                DeviceModel2.SOTI_MDM125,
                DeviceModel2.SOTI_MDM126,
                DeviceModel2.SOTI_MDM127,
                DeviceModel2.SOTI_MDM22
        }
)
@ModuleId(value = "exchange")
public class SotiExchangeModule extends ExchangeBaseModule {
    @Override
    protected void configureMailProtocols(MapBinder<EmailType, AccountPersister> emailPersistenceMap) {
        bind(IxneRioDeviceAccountHandler.class).in(Singleton.class);
        // IxneRioPolicyHandler links to the singleton IxneRioDeviceAccountHandler, so the policy
        // handler and the POP_IMAP persister are the same instance.
        bind(IxneRioPolicyHandler.class).to(IxneRioDeviceAccountHandler.class).in(Singleton.class);
        emailPersistenceMap.addBinding(EmailType.POP_IMAP).to(IxneRioDeviceAccountHandler.class).in(Singleton.class);
        emailPersistenceMap.addBinding(EmailType.EXCHANGE).to(ExchangeAccountProcessor.class).in(Singleton.class);
    }


    @Override
    protected void configure() {
        // Runs the shared bindings, including the configureMailProtocols call; leaving this out
        // would drop every base binding.
        super.configure();

        bind(EmailAccountService.class).to(SotiExchangeActiveSyncManager.class).in(Singleton.class);
        // Unscoped provider binding, so each injection builds a new MailService.
        bind(MailService.class).toProvider(MailServiceProvider.class);
        bind(IxneRioConfigReceiver.class).in(Singleton.class);
        bind(ExchangeMessageReceiver.class).in(Singleton.class);
    }
}
