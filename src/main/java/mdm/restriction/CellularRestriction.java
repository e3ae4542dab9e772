/*
 * Base for features that own some bits of the cellular restriction mask for the admin component.
 * readRestriction and applyRestriction move the whole mask to and from MdmPolicyManager, while
 * MdmPolicyFeature turns a boolean state into setting or clearing the subclass's flag bits.
 */
package mdm.restriction;

import android.content.ComponentName;

import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CellularRestriction extends MdmPolicyFeature {

    private static final Logger LOG = LoggerFactory.getLogger(CellularRestriction.class);
    private final MdmPolicyManager policyManager;
    private final ComponentName adminComponent;

    protected CellularRestriction(MdmPolicyManager policyManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage,
                             SettingsKey settingsKey, int flags) {
        super(settingsStorage, settingsKey, flags);
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected int readRestriction() {
        return policyManager.getCellularRestricted(adminComponent);
    }

    @Override
    protected void applyRestriction(int mask) {
        // A false result only logs a warning; nothing is thrown, so setFeatureState returns
        // normally.
        boolean success = policyManager.setCellularRestricted(adminComponent,  mask);
        if (!success) {
            LOG.warn("Feature was not applied");
        }
    }
}
