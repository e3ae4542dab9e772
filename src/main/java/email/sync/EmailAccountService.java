/*
 * Contract for managing native email accounts by an account id string: add, update and delete an
 * account, look up its id or email address, and report a device id. Each operation signals failure
 * with EmailAccountException.
 */
package email.sync;

import com.google.common.base.Optional;

import email.EmailAccountIdMapping;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;

public interface EmailAccountService {

    boolean deleteAccount(String accountId) throws EmailAccountException;

    String getEmailAddress(String accountId) throws EmailAccountException;

    String updateAccount(String accountId, FullExchangeAccount accountInfo) throws EmailAccountException;

    String addAccount(final FullExchangeAccount account, final EmailAccountIdMapping mapping) throws EmailAccountException;

    Optional<String> findAccountId(ExchangeAccount2 accountInfo, EmailAccountIdMapping mapping) throws EmailAccountException;

    String getDeviceId() throws EmailAccountException;
}
