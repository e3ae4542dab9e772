/*
 * Wraps the Knox Exchange account policy. It removes a pending account by its account, domain,
 * user name and server values, forwarding them to removePendingAccount on the policy from
 * getPolicy().
 */
package email.sync;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.knox.policy.ExchangeAccountPolicy;

import app.email.ExtendedExchangeAccountManager;

public class ExchangeAccountAdapter extends ExtendedExchangeAccountManager
{
    @Inject
    public ExchangeAccountAdapter( ExchangeAccountPolicy exchange )
    {
        super( exchange );
    }

    public void removePendingAccount2( String account, String domain, String username, String server )
    {
        getPolicy().removePendingAccount( account, domain, username, server );
    }
}
