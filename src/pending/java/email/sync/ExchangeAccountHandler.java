/*
 * Extends the Knox Exchange account service with handling for pending accounts and whitelisting.
 * An id that resolveAccountId maps to -1 is deleted through removePendingAccount2, using the parts
 * of its key. Any other id goes to the superclass. Before the superclass creates an account, its
 * email address is added to the whitelist as an Exchange account.
 */
package email.sync;

import android.content.Context;

import com.google.inject.Inject;

import certificate.CertificateRepository2;

import certificate.CertificateStore2;

import app.email.AccountWhitelistManager;

import email.EmailType;

import email.exchange.FullExchangeAccount;

import net.quaritor.mobicontrol.knox.policy.EmailPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeAccountHandler extends KnoxExchangeAccountService
{
    private static final Logger LOG = LoggerFactory.getLogger( ExchangeAccountHandler.class );
    private final ExchangeAccountAdapter accountAdapter;
    private final AccountWhitelistManager accountSettings;

    @Inject
    public ExchangeAccountHandler(final ExchangeAccountAdapter accounts, final CertificateRepository2 installer,
                                  final CertificateStore2 androidCertificateStore,
                                  final UserNameFixProvider userNameFix, final AccountWhitelistManager whitelistManager,
                                  final EmailPolicy knoxEmailPolicy, final Context ctx)
    {
        super(accounts, installer, androidCertificateStore, userNameFix, knoxEmailPolicy, ctx);
        this.accountAdapter = accounts;
        this.accountSettings = whitelistManager;
    }

	@Override
    public boolean deleteAccount( final String id ) throws EmailAccountException
	{
        // delete pending account
        if ( resolveAccountId( id ) == -1 )
        {
            // The split must yield at least four parts, or the indexing below throws
            // ArrayIndexOutOfBoundsException.
            final String[] parts = ExchangeAccountKeys.splitAccountKey( id );

            LOG.debug( "remove pending account: [{}]", id );
            // Key parts are passed in the adapter's order: parts[3] as account, parts[1] as
            // domain, parts[0] as username and parts[2] as server.
            accountAdapter.removePendingAccount2( parts[3], parts[1], parts[0], parts[2] );
            return true;
        }

		return super.deleteAccount( id );
	}

    @Override
    protected String createEasAccount( final FullExchangeAccount fullAccount ) throws EmailAccountException
    {
        // Whitelisting runs before creation, so if the superclass then throws, the address remains
        // on the whitelist.
        accountSettings.addToWhitelist( fullAccount.getEmailAddress(), EmailType.EXCHANGE );

        return super.createEasAccount( fullAccount );
    }
}
