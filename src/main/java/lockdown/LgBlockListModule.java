/*
 * Block-list module for the listed LG recipe groups that adds one allowed activity and three
 * blocked entries to the lists built by LockdownWhitelistModule. Each override calls super first,
 * so the base entries come before these. The blocked entries mix a bare package name with
 * package/activity component strings.
 */
package lockdown;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("lockdown-block-list")
public class LgBlockListModule extends LockdownWhitelistModule {

    @Override
    protected void addAllowedActivities(List<String> list) {
        super.addAllowedActivities(list);
        list.add("com.android.settings.wifi.WifiOffloadingDialog");
    }

    @Override
    protected void addBlockedPackages(List<String> list) {
        super.addBlockedPackages(list);
        list.add("com.lge.lmk");
        list.add("com.android.settings/com.lge.settings.easy.EasySettings");
        list.add("com.lge.settings.easy/.EasySettings");
    }

}
