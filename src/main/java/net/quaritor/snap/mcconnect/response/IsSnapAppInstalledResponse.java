package net.quaritor.snap.mcconnect.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Snap agent's answer whether an app (and version) is installed; the result counts only on
 * success.
 */
public final class IsSnapAppInstalledResponse implements Parcelable {
    private final boolean success;
    private final boolean result;

    public IsSnapAppInstalledResponse(boolean success, boolean result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeInt(result ? 1 : 0);
    }

    public static final Parcelable.Creator<IsSnapAppInstalledResponse> CREATOR = new Parcelable.Creator<IsSnapAppInstalledResponse>() {
        @Override
        public IsSnapAppInstalledResponse createFromParcel(Parcel source) {
            return new IsSnapAppInstalledResponse(source.readInt() != 0, source.readInt() != 0);
        }

        @Override
        public IsSnapAppInstalledResponse[] newArray(int size) {
            return new IsSnapAppInstalledResponse[size];
        }
    };
}
