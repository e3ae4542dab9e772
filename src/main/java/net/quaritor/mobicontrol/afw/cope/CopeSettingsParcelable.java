/*
 * Parcelable holding a setting's name, value and category as three strings, written and read in
 * that order. It can be built from the three strings directly or from a SettingsKey plus a
 * category.
 */
package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

import app.settings.SettingsKey;

public class CopeSettingsParcelable implements Parcelable {
    private final String name;
    private final String value;
    private final String category;

    public static final Parcelable.Creator<CopeSettingsParcelable> CREATOR =
            new Parcelable.Creator<CopeSettingsParcelable>(){
                public CopeSettingsParcelable createFromParcel(Parcel in){
                    return new CopeSettingsParcelable(in);
                }
                public CopeSettingsParcelable[] newArray(int size){
                    return new CopeSettingsParcelable[size];
                }

            };

    public CopeSettingsParcelable(final SettingsKey key, String category) {
        this.name = key.getName();
        this.value = key.getGroup();
        this.category = category;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, value, category must match the reads in the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.category);
    }


    /**
     * Any of the three may be null; Parcel writes a null string and reads it back as null.
     */
    public CopeSettingsParcelable(final String name, final String value, final String category) {
        this.name = name;
        this.value = value;
        this.category = category;
    }

    protected CopeSettingsParcelable(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.category = in.readString();
    }
}
