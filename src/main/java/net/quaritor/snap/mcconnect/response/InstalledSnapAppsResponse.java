package net.quaritor.snap.mcconnect.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;

/**
 * The Snap agent's list of the apps it installed, or the error of a failed query.
 */
public final class InstalledSnapAppsResponse implements Parcelable {
    private final boolean success;
    private final List<SnapAppDetails> result;
    private final AIDLResponseError error;

    public InstalledSnapAppsResponse(boolean success, List<SnapAppDetails> result, AIDLResponseError error) {
        this.success = success;
        this.result = result;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<SnapAppDetails> getResult() {
        return result;
    }

    public AIDLResponseError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeTypedList(result);
        dest.writeTypedObject(error, flags);
    }

    public static final Parcelable.Creator<InstalledSnapAppsResponse> CREATOR = new Parcelable.Creator<InstalledSnapAppsResponse>() {
        @Override
        public InstalledSnapAppsResponse createFromParcel(Parcel source) {
            return new InstalledSnapAppsResponse(source.readInt() != 0, source.createTypedArrayList(SnapAppDetails.CREATOR),
                    source.readTypedObject(AIDLResponseError.CREATOR));
        }

        @Override
        public InstalledSnapAppsResponse[] newArray(int size) {
            return new InstalledSnapAppsResponse[size];
        }
    };
}
