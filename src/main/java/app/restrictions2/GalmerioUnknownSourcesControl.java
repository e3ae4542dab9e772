/*
 * Adapts the Galmerio MdmPolicyManager unknown-source setting to UnknownSourcesManager for the
 * injected admin component. The boolean has a restricted sense: setAllowed takes a "disabled"
 * flag, and isAllowed reports true when the device setting is off.
 */
package app.restrictions2;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalmerioUnknownSourcesControl implements UnknownSourcesManager {

    private static final Logger LOG = LoggerFactory.getLogger(GalmerioUnknownSourcesControl.class);

    private final MdmPolicyManager mdmPolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public GalmerioUnknownSourcesControl(MdmPolicyManager mdmPolicyManager,
                                        @Admin ComponentName adminComponent) {
        this.mdmPolicyManager = mdmPolicyManager;
        this.adminComponent = adminComponent;
    }

    /**
     * The flag is only logged at debug level; passing true turns the unknown-source setting off
     * through !disabled.
     */
    @Override
    public void setAllowed(boolean disabled) {
        LOG.debug("{}", disabled);
        mdmPolicyManager.setUnknownSourceEnabledSetting(adminComponent, !disabled);
    }

    /**
     * Negates the device setting the same way setAllowed negates its argument, so both methods
     * share the "disabled" sense.
     */
    @Override
    public boolean isAllowed() {
        return !mdmPolicyManager.getUnknownSourceEnabledSetting(adminComponent);
    }
}
