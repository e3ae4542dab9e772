/*
 * Configures the encrypted-values module's flags: enables flag 3, then enables and afterwards
 * disables flag ENCRYPTION_FLAG_MASK, in that order.
 */
package encryption;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("encrypted-values")
public class EncryptionDefaults extends EncryptionFlagsModule {
    private static final int ENCRYPTION_FLAG_MASK = 4;

    @Override
    protected void configureFlags(EncryptionFlags flags) {
        flags.enableFlag(3);
        flags.enableFlag(ENCRYPTION_FLAG_MASK);
        flags.disableFlag(ENCRYPTION_FLAG_MASK);
    }
}
