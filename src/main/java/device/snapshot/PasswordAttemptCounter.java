/*
 * Supplies the maximum and failed password attempt counts to snapshot items.
 */
package device.snapshot;

public interface PasswordAttemptCounter {
	int getMaxAttempts();

	int getFailedAttempts();
}
