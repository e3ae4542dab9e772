/*
 * Reports whether the active password satisfies the password policy, as a boolean under
 * PasscodeIsCompliantWithProfiles.
 */
package device.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import app.util2.KeyValueStore;

public class PasscodeCompliantSnapshotItem extends SnapshotItem {
	static final String NAME = "PasscodeIsCompliantWithProfiles";
	private final PasswordPolicyProcessor passwordPolicy;

	@Inject
	public PasscodeCompliantSnapshotItem(PasswordPolicyProcessor passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	@Override
	public void add(KeyValueStore items) throws SnapshotException {
		try {
			items.putBoolean(NAME, passwordPolicy.isActivePasswordSufficient());
		} catch (PasswordPolicyException e) {
			throw new SnapshotException(e);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
