/*
 * Guice module, with module id exchange, for the listed Samsung MDM models, built on
 * ExchangeBaseModule. In the email-type map it registers ExtendedEmailAccountHandler for POP_IMAP
 * and ExchangeAccountProcessor for EXCHANGE. It binds the email account service to
 * ExchangeAccountHandler, whose ExchangeAccountAdapter dependency is bound here too. Every other
 * receiver, handler and reporter in configure is bound as a singleton.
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

import app.email.ConfigErrorReporter;

import app.email2.EmailAccountManager;

import app.email2.ExtendedEmailAccountHandler;

import app.email2.KnoxEmailResultHandler;

import app.exchange.ExchangeAccountProcessor;

import app.exchange.ExchangeMessageReceiver;

import app.ixnerio.policy.IxneRioConfigReceiver;

import app.ixnerio.policy.IxneRioPolicyHandler;

import email.EmailType;

@RecipeGroup( { DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 } )
@DetectorGroup( Vendor2.SAMSUNG )
@ModuleId( "exchange" )
public class SamsungExchangeModule extends ExchangeBaseModule
{
    @Override
    protected void configureMailProtocols( final MapBinder<EmailType, AccountPersister> accountTypes )
    {
        // Binding the concrete class as a singleton lets the linked bindings below share it.
        // IxneRioPolicyHandler and the POP_IMAP map entry both resolve to this single
        // ExtendedEmailAccountHandler instance.
        bind( ExtendedEmailAccountHandler.class ).in( Singleton.class );
        bind( IxneRioPolicyHandler.class ).to( ExtendedEmailAccountHandler.class ).in( Singleton.class );
        accountTypes.addBinding( EmailType.POP_IMAP ).to( ExtendedEmailAccountHandler.class ).in( Singleton.class );
        // A singleton map entry, so one ExchangeAccountProcessor instance serves every Exchange
        // account.
        accountTypes.addBinding( EmailType.EXCHANGE ).to( ExchangeAccountProcessor.class ).in( Singleton.class );
    }

    @Override
    protected void configure()
    {
        // The base bindings go in first. Guice rejects a key bound twice, so none of the keys
        // below can also be bound by the base module.
        super.configure();
        bind( EmailAccountService.class ).to( ExchangeAccountHandler.class ).in( Singleton.class );
        // A singleton, so ExchangeAccountHandler and any other consumer share one adapter.
        bind( ExchangeAccountAdapter.class ).in( Singleton.class );
        bind( ExchangeResultReceiver.class ).in( Singleton.class );
        bind( KnoxEmailResultHandler.class ).in( Singleton.class );
        bind( EmailAccountManager.class ).in( Singleton.class );
        bind( ExchangeMessageReceiver.class ).in( Singleton.class );
        bind( IxneRioConfigReceiver.class ).in( Singleton.class );
        bind( ConfigErrorReporter.class ).in( Singleton.class );
    }
}
