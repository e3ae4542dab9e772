/*
 * Holds flag numbers in two independent sets that only ever grow. Neither call removes a flag from
 * the other set, so a flag can be both enabled and disabled at once. Adding a duplicate does
 * nothing.
 */
package encryption;

import java.util.HashSet;
import java.util.Set;

public class EncryptionFlags {
	private final Set<Integer> enabledFlags = new HashSet<>();
	private final Set<Integer> disabledFlags = new HashSet<>();

	public void enableFlag(int flag) {
		enabledFlags.add(flag);
	}

	public void disableFlag(int flag) {
		disabledFlags.add(flag);
	}

	public boolean isFlagEnabled(int flag) {
		return enabledFlags.contains(flag);
	}

	public boolean isFlagDisabled(int flag) {
		return disabledFlags.contains(flag);
	}
}
