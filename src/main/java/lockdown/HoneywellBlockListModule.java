/*
 * Block-list module for the vendors in its detector group: it keeps every allowed activity from
 * the parent and appends one more package entry.
 */
package lockdown;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup({Vendor2.HONEYWELL, Vendor2.INTERMEC})
@ModuleId("lockdown-block-list")
public class HoneywellBlockListModule extends LockdownWhitelistModule {
    @Override
    protected void addAllowedActivities(List<String> allowedComponents) {
        super.addAllowedActivities(allowedComponents);

        allowedComponents.add("com.honeywell.systemtools.autoinstall");
    }
}
