/*
 * Writes the count from an injected UserAccountsCounter as an integer under "UserAccountsCount"
 * and is included in partial snapshots; the counter is asked on every add.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

public class UserAccountsCountItem extends SnapshotItem {
    private static final String NAME = "UserAccountsCount";

    private final UserAccountsCounter accountsCounter;

    @Inject
    public UserAccountsCountItem(UserAccountsCounter accountsCounter) {
        this.accountsCounter = accountsCounter;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        items.putInteger(NAME, accountsCounter.getCount());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
