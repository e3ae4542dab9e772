/*
 * Constraint controller with id 7 for work whose required network type is CONNECTED, judging each
 * NetworkState its tracker delivers.
 */
package work.constraints;

import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkConnectedController extends BaseConstraintController<NetworkState> {

    private final int constraintId;

    public NetworkConnectedController(ConstraintTracker<NetworkState> tracker) {
        super(tracker);
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        this.constraintId = 7;
    }

    @Override
    public boolean isConstrained(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    protected int getConstraintId() {
        return this.constraintId;
    }

    @Override
    protected boolean isValueSatisfied(NetworkState value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // From API 26 the result is true unless the network is both connected and validated, e.g.
        // connected but unvalidated gives true; below 26 only the connection counts, so any
        // connected network gives false.
        return Build.VERSION.SDK_INT >= 26 ? (!value.isConnected() || !value.isValidated()) : !value.isConnected();
    }
}
