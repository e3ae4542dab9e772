/*
 * Contract for removing an account by its exchange id.
 */
package app.exchange;

public interface AccountRemover {
    void removeAccount(String exchangeId);
}
