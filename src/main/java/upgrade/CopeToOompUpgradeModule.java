/*
 * Binds CopySectionsUpgradeHandler as a singleton for the AFW_COPE_MANAGED_DEVICE model, API level
 * O and above and the Vendor2.GOOGLE detector group, as the annotations declare; the handler
 * reacts to agent-upgrade messages.
 */
package upgrade;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cope-to-oomp-upgrade")
public class CopeToOompUpgradeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CopySectionsUpgradeHandler.class).in(Singleton.class);
    }
}
