/*
 * Parcelable pair of a package name and an enabled flag. writeToParcel and the Parcel constructor
 * must stay in step. The string goes first, then the flag as one byte, 1 for true and 0 for false.
 * Reading takes them back in that order.
 */
package net.quaritor.mobicontrol.mdmproxy.lava.notification;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotificationPackageInfo implements Parcelable {


    String packageName;
    boolean enabled;


    public NotificationPackageInfo(String packageName, boolean enabled) {
        this.packageName = packageName;
        this.enabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<NotificationPackageInfo> CREATOR = new Parcelable.Creator<NotificationPackageInfo>() {
        @Override
        public NotificationPackageInfo createFromParcel(Parcel source) {
            return new NotificationPackageInfo(source);
        }

        @Override
        public NotificationPackageInfo[] newArray(int size) {
            return new NotificationPackageInfo[size];
        }
    };

    protected NotificationPackageInfo(Parcel in) {
        this.packageName = in.readString();
        // Any nonzero byte reads as true, so only 0 means disabled.
        this.enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
