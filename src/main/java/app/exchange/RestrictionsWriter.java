/*
 * Contract for applying or clearing an account's Gmail restrictions.
 */
package app.exchange;

import email.exchange.FullExchangeAccount;

public interface RestrictionsWriter {

    void applyRestrictions(FullExchangeAccount account, String deviceId);

    void clearRestrictions();

}
