package net.quaritor.mobicontrol.sharedservice.contracts;

import android.os.Parcel;
import android.os.Parcelable;

import app.collections.k_2;
import app.collections.t_2;

import zh.a_2;
import zh.b_2;

/**
 * Crosses processes as the constant's name, not its ordinal, so reordering constants is harmless,
 * but a name the reading side lacks fails there.
 */
public enum SotiUnifiedResponseType implements Parcelable {
    NOTIFICATION_POSTED,
    NOTIFICATION_REMOVED,
    SCRIPT_EXECUTION,
    PACKAGE_STATUS,
    LOCKDOWN_REFRESH,
    UNDEFINED;

    private static final a_2 $ENTRIES = b_2.a(values());
    public static final Creator CREATOR = new Creator(null);

    public static a_2<SotiUnifiedResponseType> getEntries() {
        return $ENTRIES;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        t_2.f(parcel, "parcel");
        parcel.writeString(name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<SotiUnifiedResponseType> {

        private Creator() {
        }

        public /* synthetic */ Creator(k_2 marker) {
            this();
        }

        @Override
        public SotiUnifiedResponseType createFromParcel(Parcel parcel) {
            t_2.f(parcel, "parcel");
            String readString = parcel.readString();
            if (readString != null) {
                // A name with no matching constant makes valueOf throw IllegalArgumentException,
                // the same exception type as a null name below.
                return SotiUnifiedResponseType.valueOf(readString);
            }
            throw new IllegalArgumentException("Enum name cannot be null");
        }

        @Override
        public SotiUnifiedResponseType[] newArray(int size) {
            return new SotiUnifiedResponseType[size];
        }
    }
}
