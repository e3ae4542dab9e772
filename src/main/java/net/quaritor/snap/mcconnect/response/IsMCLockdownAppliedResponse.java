package net.quaritor.snap.mcconnect.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Snap agent's answer whether the agent's lockdown is applied.
 */
public final class IsMCLockdownAppliedResponse implements Parcelable {
    private final boolean applied;

    public IsMCLockdownAppliedResponse(boolean applied) {
        this.applied = applied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(applied ? 1 : 0);
    }

    public static final Parcelable.Creator<IsMCLockdownAppliedResponse> CREATOR = new Parcelable.Creator<IsMCLockdownAppliedResponse>() {
        @Override
        public IsMCLockdownAppliedResponse createFromParcel(Parcel source) {
            return new IsMCLockdownAppliedResponse(source.readInt() != 0);
        }

        @Override
        public IsMCLockdownAppliedResponse[] newArray(int size) {
            return new IsMCLockdownAppliedResponse[size];
        }
    };
}
