/*
 * Block-list module for the Acer detector group that calls the base addBlockedPackages first and
 * then appends two Acer entries, one a package name and one a component string.
 */
package lockdown;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;

@ModuleMarker
@DetectorGroup(Vendor2.ACER)
@ModuleId("lockdown-block-list")
public class AcerBlockListModule extends LockdownWhitelistModule {

    @Override
    protected void addBlockedPackages(List<String> list) {
        super.addBlockedPackages(list);
        list.add("com.acer.andorid.tablet.floatapp3.floatgadget");
        list.add("com.acer.android.acerring/.AcerRing");
    }

}
