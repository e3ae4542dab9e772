package lockdown;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

import java.util.List;

/**
 * Module that adds the Galmerio task manager to the lockdown block list.
 */
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("lockdown-block-list")
public class GalmerioTaskManagerBlockList extends LockdownWhitelistModule {
    // Calls super first so the parent's entries remain, then appends the task manager package.
    @Override
    protected void addBlockedPackages(List<String> packages) {
        super.addBlockedPackages(packages);
        packages.add("com.galmerio.taskmanager");
    }
}
