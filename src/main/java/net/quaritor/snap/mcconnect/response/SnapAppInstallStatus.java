package net.quaritor.snap.mcconnect.response;

import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;

/**
 * The Snap agent's report of one app's install: the app and whether the install succeeded.
 */
public final class SnapAppInstallStatus implements Parcelable {
    private final SnapAppDetails appDetails;
    private final boolean installSuccess;

    public SnapAppInstallStatus(SnapAppDetails appDetails, boolean installSuccess) {
        this.appDetails = appDetails;
        this.installSuccess = installSuccess;
    }

    public SnapAppDetails getAppDetails() {
        return appDetails;
    }

    public boolean isInstallSuccess() {
        return installSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(appDetails, flags);
        dest.writeInt(installSuccess ? 1 : 0);
    }

    public static final Parcelable.Creator<SnapAppInstallStatus> CREATOR = new Parcelable.Creator<SnapAppInstallStatus>() {
        @Override
        public SnapAppInstallStatus createFromParcel(Parcel source) {
            return new SnapAppInstallStatus(source.readTypedObject(SnapAppDetails.CREATOR), source.readInt() != 0);
        }

        @Override
        public SnapAppInstallStatus[] newArray(int size) {
            return new SnapAppInstallStatus[size];
        }
    };
}
