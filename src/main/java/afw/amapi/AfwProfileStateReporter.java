/*
 * Reports the stored work-profile provisioning stage as an integer under one fixed name, both into
 * a key-value snapshot and through the named-value interface. Both paths read the stage through
 * the same mapping, so they always agree.
 */
package afw.amapi;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.util2.KeyValueStore;

import device.snapshot.NamedValueProvider;
import device.snapshot.SnapshotItem;

/**
 *  Snapshot item to report the AFW provisioning state
 *
 */
public class AfwProfileStateReporter extends SnapshotItem implements NamedValueProvider<Integer> {

    private static final String STATE_NAME = "AfwProfileState";
    private final AfwPreferences stateStore;

    @Inject
    public AfwProfileStateReporter(AfwPreferences stateStore) {
        this.stateStore = stateStore;
    }

    /**
     * Maps the outside-provision stage to the completed stage; any other stored stage passes
     * through unchanged.
     */
    private int currentStage() {
        int stage = stateStore.getProvisioningStage();
        if (stage == ProvisionStage.OUTSIDE_PROVISION.getStage()) {
            return ProvisionStage.COMPLETED_PROVISION.getStage();
        }
        return stage;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putInteger(STATE_NAME, currentStage());
    }

    @Override
    public String getName() {
        return STATE_NAME;
    }

    @Override
    public Optional<Integer> getValue() {
        return Optional.of(currentStage());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returns false, so this item is not required for partial snapshots.
        return false;
    }
}
