/*
 * Implements EmailAccountService with every operation doing nothing. Deletion reports false, the
 * string methods return an empty string, and the account lookup returns absent. None of the
 * declared EmailAccountException throws can happen here, and no state is kept.
 */
package email.sync;

import com.google.common.base.Optional;

import email.EmailAccountIdMapping;

import email.exchange.ExchangeAccount2;

import email.exchange.FullExchangeAccount;

public class NoOpAccountHandler implements EmailAccountService
{
    @Override
    public boolean deleteAccount( final String id ) throws EmailAccountException
    {
        // False is the only result, so callers always see the account as not deleted.
        return false;
    }

    @Override
    public String getEmailAddress( final String id ) throws EmailAccountException
    {
        return "";
    }

    @Override
    public String updateAccount( final String id, final FullExchangeAccount fullAcct ) throws EmailAccountException
    {
        return "";
    }

    @Override
    public String addAccount( final FullExchangeAccount fullAcct, final EmailAccountIdMapping extraInfo ) throws EmailAccountException
    {
        return "";
    }

    @Override
    public Optional<String> findAccountId( final ExchangeAccount2 acct, final EmailAccountIdMapping extraInfo )
            throws EmailAccountException
    {
        // Absent rather than null, so callers can test isPresent() without a null check.
        return Optional.absent();
    }

    @Override
    public String getDeviceId() throws EmailAccountException
    {
        return "";
    }
}
