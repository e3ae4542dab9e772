package net.quaritor.snap.mcconnect.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Snap agent's description of a failed call: its message.
 */
public final class AIDLResponseError implements Parcelable {
    private final String message;

    public AIDLResponseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    public static final Parcelable.Creator<AIDLResponseError> CREATOR = new Parcelable.Creator<AIDLResponseError>() {
        @Override
        public AIDLResponseError createFromParcel(Parcel source) {
            return new AIDLResponseError(source.readString());
        }

        @Override
        public AIDLResponseError[] newArray(int size) {
            return new AIDLResponseError[size];
        }
    };
}
