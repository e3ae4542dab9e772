/*
 * UserRestrictionFeature that applies its restrictions through the DevicePolicyManager bound under
 * @ParentProfile, using the injected admin component.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.ParentProfile;

public class ParentProfileFeature extends UserRestrictionFeature {

    @Inject
    public ParentProfileFeature(@Admin ComponentName adminComponent,
                                @ParentProfile DevicePolicyManager devicePolicyManager) {
        super(adminComponent, devicePolicyManager);
    }
}
