/*
 * Parcelable custom data item: a name and value pair, held by the EmptyCustomDataValue parent and
 * written to the parcel as two strings.
 */
package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

import app.customdata.EmptyCustomDataValue;

public class CustomDataParcelable extends EmptyCustomDataValue implements Parcelable {

    public static final Parcelable.Creator<CustomDataParcelable> CREATOR =
            new Parcelable.Creator<CustomDataParcelable>(){
                public CustomDataParcelable createFromParcel(Parcel in){
                    return new CustomDataParcelable(in);
                }
                public CustomDataParcelable[] newArray(int size){
                    return new CustomDataParcelable[size];
                }

            };

    CustomDataParcelable(String name, String value) {
        super(name,value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name, then value; the Parcel constructor reads both through this(...), whose arguments
        // are evaluated left to right in the same order.
        dest.writeString(getName());
        dest.writeString(getValue());
    }

    protected CustomDataParcelable(Parcel in) {
        this(in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
