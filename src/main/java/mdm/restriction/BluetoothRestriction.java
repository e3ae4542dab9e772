/*
 * Base for features that own some bits of the Bluetooth restriction mask kept by MdmPolicyManager
 * for the admin component. MdmPolicyFeature sets or clears the subclass's flag bits, and this
 * class supplies only the read and write of the whole mask.
 */
package mdm.restriction;

import android.content.ComponentName;

import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature that controls bits of the Bluetooth restriction mask.
 */
public abstract class BluetoothRestriction extends MdmPolicyFeature {
    private static final Logger LOG = LoggerFactory.getLogger(BluetoothRestriction.class);
    private final MdmPolicyManager policyManager;
    private final ComponentName adminComponent;

    protected BluetoothRestriction(MdmPolicyManager policyManager, @Admin ComponentName adminComponent,
                             SettingsStorage settingsStorage, SettingsKey settingsKey, int flags) {
        super(settingsStorage, settingsKey, flags);
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected int readRestriction() {
        // Reads the full mask so bits owned by other features survive the update.
        return policyManager.getBluetoothRestricted(adminComponent);
    }

    @Override
    protected void applyRestriction(int restrictions) {
        // A false result is only logged as an error; nothing is thrown, so setFeatureState returns
        // normally.
        if (!policyManager.setBluetoothRestricted(adminComponent, restrictions)) {
            LOG.error("failed to apply.");
        }
    }
}
