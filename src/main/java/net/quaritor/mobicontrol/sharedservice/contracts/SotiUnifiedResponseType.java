/*
 * Defines the kinds of result that a unified service response can carry, and lets each kind travel
 * between processes inside a Parcel by its constant name. CREATOR rebuilds the kind with valueOf,
 * so the sending and receiving sides must share the same constant names.
 */
package net.quaritor.mobicontrol.sharedservice.contracts;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SotiUnifiedResponseType implements Parcelable {
    NOTIFICATION_POSTED,
    NOTIFICATION_REMOVED,
    SCRIPT_EXECUTION,
    PACKAGE_STATUS,
    LOCKDOWN_REFRESH,
    UNDEFINED;

    /**
     * Built once from values(), in declaration order, and handed out unchanged by getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Creator CREATOR = new Creator(null);

    public static EnumEntries<SotiUnifiedResponseType> getEntries() {
        return $ENTRIES;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Only the name is written, so reordering the constants keeps parcels readable, but
        // renaming or removing one breaks them.
        parcel.writeString(name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<SotiUnifiedResponseType> {

        private Creator() {
        }

        public /* synthetic */ Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public SotiUnifiedResponseType createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String name = parcel.readString();
            if (name != null) {
                // valueOf throws IllegalArgumentException for a name that matches no constant
                // here, for example one that the reading side does not define.
                return SotiUnifiedResponseType.valueOf(name);
            }
            throw new IllegalArgumentException("Enum name cannot be null");
        }

        @Override
        public SotiUnifiedResponseType[] newArray(int size) {
            return new SotiUnifiedResponseType[size];
        }
    }
}
