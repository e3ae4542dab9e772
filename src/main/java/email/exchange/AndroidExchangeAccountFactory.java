/*
 * Builds AndroidExchangeAccount instances; the address variant sets only the email address and
 * leaves the other fields as the constructor makes them.
 */
package email.exchange;

import net.quaritor.mobicontrol.email.exchange.configuration.AndroidExchangeAccount;

public class AndroidExchangeAccountFactory implements AccountFactory {
    @Override
    public FullExchangeAccount create() {
        return new AndroidExchangeAccount();
    }

    @Override
    public FullExchangeAccount create(String address) {
        AndroidExchangeAccount account = new AndroidExchangeAccount();
        account.setEmailAddress(address);
        return account;
    }
}
