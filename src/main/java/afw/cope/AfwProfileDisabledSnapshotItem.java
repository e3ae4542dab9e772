/*
 * Reports in the device snapshot whether the managed profile that the admin component can bind to
 * is unusable. add asks getValue, which looks up the bindable target users through
 * DevicePolicyManager and checks the first one with UserManager and CopeService. The entry is
 * written under the fixed key only when a value exists, and the item is left out of partial
 * snapshots.
 */
package afw.cope;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserHandle;
import android.os.UserManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import device.snapshot.SnapshotItem;
import device.snapshot.NamedValueProvider;

public class AfwProfileDisabledSnapshotItem extends SnapshotItem implements NamedValueProvider<Integer> {

    public static final String AFW_PROFILE_DISABLED_KEY = "AfwProfileDisabled";

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final UserManager userManager;
    private final CopeService copeStateProvider;

    @Inject
    public AfwProfileDisabledSnapshotItem(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager, UserManager userManager, CopeService copeStateProvider) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.userManager = userManager;
        this.copeStateProvider = copeStateProvider;
    }

    /**
     * With no bindable profile the key is not written at all, so readers see it missing rather
     * than 0.
     */
    @Override
    public void add(KeyValueStore deviceData) {
        Optional<Integer> value = getValue();
        if (value.isPresent()) {
            deviceData.putInteger(getName(), value.get());
        }
    }

    @Override
    public String getName() {
        return AFW_PROFILE_DISABLED_KEY;
    }

    // 1 when the profile is stopped, locked or COPE is disabled, 0 otherwise; absent without a profile
    @Override
    public Optional<Integer> getValue() {
        // These are the other users this admin may bind to; only the first is examined below.
        final List<UserHandle> targetUsers = devicePolicyManager.getBindDeviceAdminTargetUsers(adminComponent);
        // The conditional operator binds looser than ||, so the whole OR chain picks 1 or 0; a
        // profile that is running and unlocked while COPE is disabled gives 1.
        return targetUsers.isEmpty()
                ? Optional.absent()
                : Optional.of(!userManager.isUserRunning(targetUsers.get(0)) ||
                        !userManager.isUserUnlocked(targetUsers.get(0)) || !copeStateProvider.isCopeEnabled() ? 1 : 0);
    }

    /**
     * Returning false keeps this item out of partial snapshots.
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
