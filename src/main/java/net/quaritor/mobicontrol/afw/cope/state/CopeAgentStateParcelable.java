package net.quaritor.mobicontrol.afw.cope.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device owner agent's state as the profile agent takes it over: enrolled or not, the
 * deployment servers' addresses, the site name, the device name and the connection state
 * ("connected" or "disconnected"). Queued (Gson) while the profile is not connected.
 */
public class CopeAgentStateParcelable implements Parcelable {
    private final boolean enrolled;
    private final String[] serverAddresses;
    private final String siteName;
    private final String deviceName;
    private final String connectionState;

    public static final Parcelable.Creator<CopeAgentStateParcelable> CREATOR =
            new Parcelable.Creator<CopeAgentStateParcelable>() {
                public CopeAgentStateParcelable createFromParcel(Parcel in) {
                    return new CopeAgentStateParcelable(in);
                }

                public CopeAgentStateParcelable[] newArray(int size) {
                    return new CopeAgentStateParcelable[size];
                }
            };

    public CopeAgentStateParcelable(final boolean enrolled, final String[] serverAddresses, final String siteName,
                                    final String deviceName, final String connectionState) {
        this.enrolled = enrolled;
        this.serverAddresses = serverAddresses;
        this.siteName = siteName;
        this.deviceName = deviceName;
        this.connectionState = connectionState;
    }

    protected CopeAgentStateParcelable(Parcel in) {
        this.enrolled = in.readInt() != 0;
        this.serverAddresses = in.createStringArray();
        this.siteName = in.readString();
        this.deviceName = in.readString();
        this.connectionState = in.readString();
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public String[] getServerAddresses() {
        return serverAddresses;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getConnectionState() {
        return connectionState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enrolled ? 1 : 0);
        dest.writeStringArray(serverAddresses);
        dest.writeString(siteName);
        dest.writeString(deviceName);
        dest.writeString(connectionState);
    }
}
