/*
 * Holds one access point's proxy settings, either a manual host and port or a PAC URL, plus the
 * SSID and an exclusion list. These form an immutable value that can cross processes as a
 * Parcelable. Values are made through the Builder or rebuilt from a parcel by CREATOR. The
 * Builder's two proxy setters each clear the other mode's fields, so the one called last decides
 * which mode the built object describes.
 */
package net.quaritor.mobicontrol.syvetro.wificonfiguration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wi-Fi proxy settings info for access point.
 */
public class WifiProxySettingsInfo implements Parcelable {
    private final String ssid;
    private final String host;
    private final int port;
    private final String pacUrl;
    private final String exclusionList;

    public String getExclusionList() {
        return exclusionList;
    }

    public String getHost() {
        return host;
    }

    public String getPacUrl() {
        return pacUrl;
    }

    public int getPort() {
        return port;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WifiProxySettingsInfo that = (WifiProxySettingsInfo) o;

        // Each string field is compared null-safely: two nulls are equal, a null and a non-null
        // are not.
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) {
            return false;
        }
        if (host != null ? !host.equals(that.host) : that.host != null) {
            return false;
        }
        if (port != that.port) {
            return false;
        }
        if (pacUrl != null ? !pacUrl.equals(that.pacUrl) : that.pacUrl != null) {
            return false;
        }
        if (exclusionList != null ? !exclusionList.equals(that.exclusionList) : that.exclusionList != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0 and each step multiplies by 31, over the same five fields that
        // equals uses.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (pacUrl != null ? pacUrl.hashCode() : 0);
        result = 31 * result + (exclusionList != null ? exclusionList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WifiProxySettingsInfo{" +
                "SSID='" + ssid + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port + '\'' +
                ", pacUrl='" + pacUrl + '\'' +
                ", exclusionList='" + exclusionList + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order (ssid, host, port, pacUrl, exclusionList) is the read order of the
        // parcel constructor; changing one without the other shifts every later field.
        out.writeString(ssid);
        out.writeString(host);
        out.writeInt(port);
        out.writeString(pacUrl);
        out.writeString(exclusionList);
    }

    public static final Creator<WifiProxySettingsInfo> CREATOR = new Creator<WifiProxySettingsInfo>() {
        @Override
        public WifiProxySettingsInfo createFromParcel(Parcel in) {
            return new WifiProxySettingsInfo(in);
        }

        @Override
        public WifiProxySettingsInfo[] newArray(int size) {
            return new WifiProxySettingsInfo[size];
        }
    };

    /**
     * Reads the fields strictly in writeToParcel's order; strings written as null come back as
     * null.
     */
    protected WifiProxySettingsInfo(Parcel in) {
        this.ssid = in.readString();
        this.host = in.readString();
        this.port = in.readInt();
        this.pacUrl = in.readString();
        this.exclusionList = in.readString();
    }

    private WifiProxySettingsInfo(Builder builder) {
        this.ssid = builder.ssid;
        this.host = builder.host;
        this.port = builder.port;
        this.pacUrl = builder.pacUrl;
        this.exclusionList = builder.exclusionList;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * {@link WifiProxySettingsInfo} builder static inner class.
     */
    public static final class Builder {
        private String ssid;
        private String host;
        /**
         * Stays 0, and the strings stay null, for any value never set before build.
         */
        private int port;
        private String pacUrl;
        private String exclusionList;

        private Builder() {
        }

        public WifiProxySettingsInfo build() {
            // Copies the builder's current values, so the builder can be changed and built again
            // without affecting objects already built.
            return new WifiProxySettingsInfo(this);
        }

        public Builder setExclusionList(String exclusionList) {
            this.exclusionList = exclusionList;
            return this;
        }

        public Builder setPacUrl(String pacUrl) {
            // Switching to PAC mode blanks the manual host and sets the port to 0; for example,
            // setHostAndPort("proxy", 8080) followed by setPacUrl(url) builds host "", port 0 and
            // that url.
            this.host = "";
            this.port = 0;
            this.pacUrl = pacUrl;
            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setHostAndPort(String host, int port) {
            this.host = host;
            this.port = port;
            // Manual mode blanks any earlier PAC URL in the same way, so whichever proxy setter
            // runs last wins.
            this.pacUrl = "";
            return this;
        }
    }
}
