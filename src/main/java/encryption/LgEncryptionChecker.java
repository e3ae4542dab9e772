package encryption;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

/**
 * Reads the LGMDMManager encryption policy for the admin component and tests its integer. Values 2
 * and 3 count as internal, values 1 and 3 count as external, and any other value counts as
 * neither.
 */
public class LgEncryptionChecker {

	private final LGMDMManager galbeRiaManager;
	private final ComponentName adminComponent;

	@Inject
	public LgEncryptionChecker(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent) {
		this.galbeRiaManager = galbeRiaManager;
		this.adminComponent = adminComponent;
	}

	protected boolean isInternalEncrypted() {
		// Each test can query the manager twice, and the two reads are not taken atomically.
		return galbeRiaManager.getEncryptionPolicy(adminComponent) == 2
				|| galbeRiaManager.getEncryptionPolicy(adminComponent) == 3;
	}

	protected boolean isExternalEncrypted() {
		return galbeRiaManager.getEncryptionPolicy(adminComponent) == 1
				|| galbeRiaManager.getEncryptionPolicy(adminComponent) == 3;
	}

}
