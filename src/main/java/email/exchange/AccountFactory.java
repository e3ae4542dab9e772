/*
 * Supplies blank or address-preset accounts; Guice uses the Android factory when no other binding
 * is given.
 */
package email.exchange;

import com.google.inject.ImplementedBy;

@ImplementedBy(AndroidExchangeAccountFactory.class)
public interface AccountFactory {
    FullExchangeAccount create();

    FullExchangeAccount create(String emailAddress);
}
