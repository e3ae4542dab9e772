package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

/**
 * A message center entry as the device owner hands it to the profile agent: queued (Gson) while
 * the profile is not connected, then passed over the binder.
 */
public class MessageEntryItemParcelable extends MessageEntryItem implements Parcelable {

    public static final Parcelable.Creator<MessageEntryItemParcelable> CREATOR =
            new Parcelable.Creator<MessageEntryItemParcelable>() {
                public MessageEntryItemParcelable createFromParcel(Parcel in) {
                    return new MessageEntryItemParcelable(in);
                }

                public MessageEntryItemParcelable[] newArray(int size) {
                    return new MessageEntryItemParcelable[size];
                }
            };

    public MessageEntryItemParcelable(final MessageEntryItem item) {
        super(item.getId(), item.getText(), item.getTitle(), item.getDate(), item.isUnlocked(), item.getTimeout(),
                item.getDefaultResponse(), item.getIcon(), item.isCancelable(), item.getDetails());
    }

    protected MessageEntryItemParcelable(Parcel in) {
        super(in.readString(), in.readString(), in.readString(), (Date) in.readSerializable(), in.readInt() != 0,
                in.readInt(), in.readString(), in.readInt(), in.readInt() != 0, in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getText());
        dest.writeString(getTitle());
        dest.writeSerializable(getDate());
        dest.writeInt(isUnlocked() ? 1 : 0);
        dest.writeInt(getTimeout());
        dest.writeString(getDefaultResponse());
        dest.writeInt(getIcon());
        dest.writeInt(isCancelable() ? 1 : 0);
        dest.writeString(getDetails());
    }
}
