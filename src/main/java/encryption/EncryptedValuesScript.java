/*
 * Module for Android N and later that keeps whatever EncryptionDefaults configures and also
 * enables flag KEY_SIZE in the shared EncryptionFlags.
 */
package encryption;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("encrypted-values")
public class EncryptedValuesScript extends EncryptionDefaults {
	private static final int KEY_SIZE = 5;

	@Override
	protected void configureFlags(EncryptionFlags flags) {
		super.configureFlags(flags);

		flags.enableFlag(KEY_SIZE);
	}
}
