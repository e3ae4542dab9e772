/*
 * Base for features that own some bits of the USB restriction mask for the admin component.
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

public abstract class MdmUsbRestriction extends MdmPolicyFeature {
    private static final Logger LOG = LoggerFactory.getLogger(MdmUsbRestriction.class);
    private final MdmPolicyManager policyManager;
    private final ComponentName adminComponent;

    protected MdmUsbRestriction(MdmPolicyManager policyManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage,
                                SettingsKey settingsKey, int flags) {
        super(settingsStorage, settingsKey, flags);
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected int readRestriction() {
        // Reads the full mask so bits owned by other features survive the update.
        return policyManager.getMdmUsbRestricted(adminComponent);
    }

    @Override
    protected void applyRestriction(int restrictions) {
      // A false result only logs a warning; nothing is thrown, so setFeatureState returns
      // normally.
      if(!policyManager.setMdmUsbRestricted(adminComponent, restrictions)){
          LOG.warn("Policy was not applied");
      }
    }
}
