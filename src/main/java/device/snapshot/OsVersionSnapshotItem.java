/*
 * Reports the OS version string from BuildInformation under OSVersion, both as a snapshot entry
 * and as a named value. getValue uses Optional.of, so a null version throws NullPointerException
 * instead of giving absent.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BuildInformation;
import app.util2.KeyValueStore;

public class OsVersionSnapshotItem extends SnapshotItem implements NamedValueProvider<String> {
	private final BuildInformation osInfo;

	@Inject
	public OsVersionSnapshotItem(BuildInformation osInfo) {
		this.osInfo = osInfo;
	}

	@Override
	public void add(KeyValueStore items) {
		items.putString(getName(), osInfo.getOsVersion());
	}

	@Override
	public String getName() {
		return "OSVersion";
	}

	@Override
	public Optional<String> getValue() {
		return Optional.of(osInfo.getOsVersion());
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
