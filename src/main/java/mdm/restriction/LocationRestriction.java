/*
 * Base for features that own some bits of the location restriction mask for the admin component.
 * readRestriction and applyRestriction move the whole mask to and from MdmPolicyManager, while
 * MdmPolicyFeature turns a boolean state into setting or clearing the subclass's flag bits.
 */
package mdm.restriction;

import android.content.ComponentName;

import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public abstract class LocationRestriction extends MdmPolicyFeature {


    private final MdmPolicyManager policyManager;
    private final ComponentName adminComponent;

    protected LocationRestriction(MdmPolicyManager policyManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage,
                              SettingsKey settingsKey, int flags) {
        super(settingsStorage, settingsKey, flags);
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected int readRestriction() {
        // Reads the full mask so bits owned by other features survive the update.
        return policyManager.getLocationRestricted(adminComponent);
    }

    @Override
    protected void applyRestriction(int restrictions) {
        policyManager.setLocationRestricted(adminComponent, restrictions);
    }
}
