// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: a credential value passed between the identity service and its client.
package com.zenvovo.imda.sdk.utils.secure;

import android.os.Parcel;
import android.os.Parcelable;

public final class SecureString implements Parcelable {
    public static final Creator<SecureString> CREATOR = new Creator<SecureString>() {
        @Override
        public SecureString createFromParcel(Parcel source) {
            return new SecureString(source.readString());
        }

        @Override
        public SecureString[] newArray(int size) {
            return new SecureString[size];
        }
    };

    private final String value;

    public SecureString(String value) {
        this.value = value;
    }

    public String toInsecureString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
