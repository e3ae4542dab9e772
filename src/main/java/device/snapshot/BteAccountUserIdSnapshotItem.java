/*
 * Exposes the user id held in BteAccountInfoStorage in two ways: it is written into the snapshot
 * under BteAccountUserId and returned as an optional named value.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import account.BteAccountInfoStorage;
import app.util2.KeyValueStore;

public final class BteAccountUserIdSnapshotItem extends SnapshotItem implements NamedValueProvider<String> {
	public static final String BTE_ACCOUNT_USER_ID_KEY = "BteAccountUserId";
	private final BteAccountInfoStorage bteAccountStorage;

	@Inject
	public BteAccountUserIdSnapshotItem(BteAccountInfoStorage bteAccountStorage) {
		this.bteAccountStorage = bteAccountStorage;
	}

	@Override
	public void add(KeyValueStore items) {
		// Writes the stored id with no null or empty check, whereas getValue turns a null id into
		// an absent Optional.
		items.putString(BTE_ACCOUNT_USER_ID_KEY, bteAccountStorage.getUserId());
	}

	@Override
	public String getName() {
		return BTE_ACCOUNT_USER_ID_KEY;
	}

	@Override
	public Optional<String> getValue() {
		return Optional.fromNullable(bteAccountStorage.getUserId());
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
