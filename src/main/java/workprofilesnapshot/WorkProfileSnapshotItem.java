package workprofilesnapshot;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;

import workprofile2.WorkProfileManager;

/**
 * Reports whether the work profile is switched off (its apps' launch disabled by
 * afw_work_profile): 1 when off, 0 when on.
 */
public class WorkProfileSnapshotItem extends SnapshotItem {
    static final String WORK_PROFILE_DISABLED_KEY = "WorkProfileDisabled";

    private final WorkProfileManager workProfileManager;

    @Inject
    public WorkProfileSnapshotItem(final WorkProfileManager workProfileManager) {
        this.workProfileManager = workProfileManager;
    }

    @Override
    public void add(final KeyValueStore items) {
        items.putInteger(getName(), workProfileManager.isProfileDisabled() ? 1 : 0);
    }

    @Override
    public String getName() {
        return WORK_PROFILE_DISABLED_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
