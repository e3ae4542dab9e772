/*
 * Supplies the account count that UserAccountsCountItem writes into snapshots.
 */
package device.snapshot;

public interface UserAccountsCounter {
    int getCount();
}
