// Stand-in for the APN record that the Android Plus plug-in (an outside app) takes and hands over
// through its service: the fields the agent reads, and the builder it fills.
package net.quaritor.mobicontrol.syvetro.apn;

public class ApnSettingsInfo {
    public String apnName;
    public String apnType;
    public String displayName;
    public int authType;
    public String mcc;
    public String mnc;
    public String mmscServer;
    public String mmsPort;
    public String mmsProxy;
    public String server;
    public String port;
    public String proxy;
    public String user;
    public String password;
    public boolean isDefault;
    public int index;
    public String guid;
    public long mdmId;
    public String mvnoType;
    public String mvnoValue;
    public String protocol;
    public String roamingProtocol;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ApnSettingsInfo info = new ApnSettingsInfo();

        public Builder apnName(String value) { info.apnName = value; return this; }
        public Builder apnType(String value) { info.apnType = value; return this; }
        public Builder displayName(String value) { info.displayName = value; return this; }
        public Builder authType(int value) { info.authType = value; return this; }
        public Builder mcc(String value) { info.mcc = value; return this; }
        public Builder mnc(String value) { info.mnc = value; return this; }
        public Builder mmscServer(String value) { info.mmscServer = value; return this; }
        public Builder mmsPort(String value) { info.mmsPort = value; return this; }
        public Builder mmsProxy(String value) { info.mmsProxy = value; return this; }
        public Builder server(String value) { info.server = value; return this; }
        public Builder port(String value) { info.port = value; return this; }
        public Builder proxy(String value) { info.proxy = value; return this; }
        public Builder user(String value) { info.user = value; return this; }
        public Builder password(String value) { info.password = value; return this; }
        public Builder isDefault(boolean value) { info.isDefault = value; return this; }
        public Builder index(int value) { info.index = value; return this; }
        public Builder guid(String value) { info.guid = value; return this; }
        public Builder mdmId(long value) { info.mdmId = value; return this; }
        public Builder mvnoType(String value) { info.mvnoType = value; return this; }
        public Builder mvnoValue(String value) { info.mvnoValue = value; return this; }
        public Builder protocol(String value) { info.protocol = value; return this; }
        public Builder roamingProtocol(String value) { info.roamingProtocol = value; return this; }

        public ApnSettingsInfo build() {
            return info;
        }
    }
}
