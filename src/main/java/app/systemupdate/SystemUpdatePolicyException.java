/*
 * Exception for failures while building or applying a system update policy, created from either a
 * message or a wrapped cause.
 */
package app.systemupdate;

import net.quaritor.mobicontrol.MobiControlException;

public class SystemUpdatePolicyException extends MobiControlException {

	public SystemUpdatePolicyException(String message) {
		super(message);
	}

	public SystemUpdatePolicyException(Throwable throwable) {
		super(throwable);
	}
}
