package net.quaritor.snap.mcconnect.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Snap agent's answer to a call that returns no value: success, or the error (null on
 * success).
 */
public final class AIDLResponse implements Parcelable {
    private final boolean successful;
    private final AIDLResponseError error;

    public AIDLResponse(boolean successful, AIDLResponseError error) {
        this.successful = successful;
        this.error = error;
    }

    public boolean isSuccessful() {
        return successful;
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
        dest.writeInt(successful ? 1 : 0);
        dest.writeTypedObject(error, flags);
    }

    public static final Parcelable.Creator<AIDLResponse> CREATOR = new Parcelable.Creator<AIDLResponse>() {
        @Override
        public AIDLResponse createFromParcel(Parcel source) {
            return new AIDLResponse(source.readInt() != 0, source.readTypedObject(AIDLResponseError.CREATOR));
        }

        @Override
        public AIDLResponse[] newArray(int size) {
            return new AIDLResponse[size];
        }
    };
}
