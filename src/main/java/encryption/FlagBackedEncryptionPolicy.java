package encryption;

/**
 * Abstract EncryptionSettings2 base whose isFlagEnabled answers from the injected EncryptionFlags.
 * The disabled set is never consulted.
 */
public abstract class FlagBackedEncryptionPolicy implements EncryptionSettings2 {
	private final EncryptionFlags flags;

	public FlagBackedEncryptionPolicy(EncryptionFlags flags) {
		this.flags = flags;
	}

	public boolean isFlagEnabled(int flag) {
		return flags.isFlagEnabled(flag);
	}
}
