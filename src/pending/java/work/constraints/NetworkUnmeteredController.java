/*
 * Constraint controller with id 7 for work that requires an unmetered network, judging each
 * NetworkState its tracker delivers.
 */
package work.constraints;

import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkUnmeteredController extends BaseConstraintController<NetworkState> {

    private final int constraintId;

    public NetworkUnmeteredController(ConstraintTracker<NetworkState> tracker) {
        super(tracker);
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        this.constraintId = 7;
    }

    @Override
    public boolean isConstrained(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        NetworkType networkType = workSpec.constraints.getRequiredNetworkType();
        // TEMPORARILY_UNMETERED counts only from API 30; on older releases a spec asking for it is
        // not claimed here.
        return networkType == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= 30 && networkType == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    protected int getConstraintId() {
        return this.constraintId;
    }

    @Override
    protected boolean isValueSatisfied(NetworkState value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // True when disconnected or metered, so only a connected, unmetered network gives false.
        return !value.isConnected() || value.isMetered();
    }
}
