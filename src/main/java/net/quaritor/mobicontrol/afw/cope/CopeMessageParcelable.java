/*
 * Parcelable carrier for a message-bus message between processes. The destination and action
 * travel as strings, and the bundle travels as Java-serialised bytes. The parcel holds key, name
 * and payload in that order. CopeManagedDeviceService hands these three values to its message
 * dispatcher.
 */
package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

public class CopeMessageParcelable implements Parcelable {

    private final String name;

    private final String key;

    private final byte[] payload;

    public static final Parcelable.Creator<CopeMessageParcelable> CREATOR =
            new Parcelable.Creator<CopeMessageParcelable>(){
                public CopeMessageParcelable createFromParcel(Parcel in){
                    return new CopeMessageParcelable(in);
                }
                public CopeMessageParcelable[] newArray(int size){
                    return new CopeMessageParcelable[size];
                }

            };

    public CopeMessageParcelable(final Message2 message) throws IOException {

        // The destination becomes the key and the action becomes the name, matching the (key,
        // name, payload) constructor.
        this(message.getDestination(), message.getAction(), serializeBundle(message.getBundle()));
    }

    static byte[] serializeBundle(MessageBundle bundle) throws IOException {
        // An empty bundle is sent as a zero-length payload instead of a serialised empty object.
        if(bundle.isEmpty()) {
            return new byte[0];
        }
        // Try-with-resources closes both streams after the bytes are taken; writeObject throws if
        // the bundle's contents cannot be serialised.
        try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(outputStream)) {
            out.writeObject(bundle);
            return outputStream.toByteArray();
        }
    }


    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public byte[] getPayload() {
        return payload;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as key, name, payload; the Parcel constructor reads them in the same order.
        dest.writeString(key);
        dest.writeString(name);
        dest.writeByteArray(payload);

    }

    public CopeMessageParcelable(String key, String name, byte[] payload) {
        this.key = key;
        this.name = name;
        // The payload must be non-null; it is cloned so the caller's array is not shared.
        this.payload = payload.clone();
    }

    protected CopeMessageParcelable(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
        this.payload = in.createByteArray();
    }
}
