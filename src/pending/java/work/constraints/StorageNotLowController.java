/*
 * Constraint controller with id 9 for work requiring storage-not-low, reporting the inverse of
 * each Boolean its ConstraintTracker delivers.
 */
package work.constraints;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import kotlin.jvm.internal.Intrinsics;

public final class StorageNotLowController extends BaseConstraintController {

    private final int constraintId;

    public StorageNotLowController(ConstraintTracker<Boolean> tracker) {
        super(tracker);
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        this.constraintId = 9;
    }

    @Override
    public boolean isConstrained(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    protected int getConstraintId() {
        return this.constraintId;
    }

    @Override
    public boolean isValueSatisfied(Object obj) {
        // The untyped value is cast and unboxed, so true becomes false, false becomes true, and
        // null fails.
        return invertValue(((Boolean) obj).booleanValue());
    }

    protected boolean invertValue(boolean z) {
        return !z;
    }
}
