/*
 * Whitelist module for Panasonic MDM devices that uses the same module id as
 * DefaultWhitelistModule and extends its list, keeping the four Chrome packages and adding one
 * Panasonic diagnostics package.
 */
package garvanix;

import android.os.Build;

import java.util.Set;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@RecipeGroup(DeviceModel2.PANASONIC_MDM)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("default-whitelist-system-apps")
public final class PanasonicWhitelistModule extends DefaultWhitelistModule {


    @Override
    public void addDefaultWhitelist(Set<String> whitelistSystemApps) {
        // Calling super first keeps the Chrome entries in the set that
        // DefaultWhitelistModule.configure then binds.
        super.addDefaultWhitelist(whitelistSystemApps);
        whitelistSystemApps.add("com.panasonic.psn.android.app.diag");
    }
}
