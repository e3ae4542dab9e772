/*
 * Guice module, with module id exchange, for the two Sony MDM device models, built on
 * ExchangeBaseModule. It maps the EXCHANGE email type to RecreatingExchangeProcessor. It binds the
 * email account service to SonyEasAccountHandler, whose device calls go through
 * SonyEmailAccountManager, bound as EasAccountService.
 */
package email.sync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.policy.DeviceModel2;

import app.policy.Vendor2;

import app.modules.DetectorGroup;

import app.modules.ModuleId;

import app.modules.RecipeGroup;

import app.email.AccountPersister;

import app.exchange.ExchangeMessageReceiver;

import app.exchange.RecreatingExchangeProcessor;

import email.EmailType;

@RecipeGroup( { DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4 } )
@DetectorGroup( Vendor2.SONY )
@ModuleId( "exchange" )
public class SonyExchangeModule extends ExchangeBaseModule
{
    @Override
    protected void configureMailProtocols( final MapBinder<EmailType, AccountPersister> accountTypes )
    {
        // A singleton map entry, so one RecreatingExchangeProcessor instance serves every Exchange
        // account.
        accountTypes.addBinding( EmailType.EXCHANGE ).to( RecreatingExchangeProcessor.class ).in( Singleton.class );
    }

    protected void bindAccountHandler()
    {
        // SonyEasAccountHandler receives this EasAccountService, so the two bindings work as a
        // pair.
        bind( EasAccountService.class ).to( SonyEmailAccountManager.class ).in( Singleton.class );
    }

    @Override
    protected void configure()
    {
        // The base bindings go in first. Guice rejects a key bound twice, so none of the keys
        // below can also be bound by the base module.
        super.configure();
        bindAccountHandler();
        bind( EmailAccountService.class ).to( SonyEasAccountHandler.class ).in( Singleton.class );
        bind( ExchangeMessageReceiver.class ).in( Singleton.class );
    }
}
