/*
 * Mutable holder for one APN's fields. ApnStorage fills it from saved settings and
 * ApnPluginManager fills it from client records; it is turned back into a client record when
 * adding. The port setters normalize "0" to empty. Equality and hashing cover the APN content but
 * ignore index, guid and mdmId, so the same APN read from two storage slots compares equal.
 * toString masks the password, which lets instances be logged.
 */
package apn;

@SuppressWarnings({"MethodCount"})
public final class ApnSettings {
    // Protocol value that ApnPluginManager puts into both protocol fields when its toggle is on.
    public static final String PROTOCOL_IP = "IP";
    // Port text that the port setters treat as unset and replace with an empty string.
    private static final String NULL_VALUE = "0";
    private String apnName;
    private String apnType;
    private String displayName;
    // Auth type as an integer code. ApnStorage defaults it to 0.
    private int authType;
    private String mcc;
    private String mnc;
    private String mmscServer;
    private String mmsPort;
    private String mmsProxy;
    private String server;
    private String port;
    private String proxy;
    private String user;
    private String password;
    // Whether the APN should become the preferred one; ApnPluginManager.addApn acts on it.
    private boolean isDefault;
    // Slot number in ApnStorage. It is not part of equals or hashCode.
    private int index;
    private String guid;
    // Id set from storage (-1 when absent) or from the client record. It is not part of equals or
    // hashCode.
    private long mdmId;
    // MVNO type text, which ApnStorage derives from a stored numeric code through MvnoTypeValue.
    private String mvnoType;
    private String mvnoValue;

    // Fixed mask, independent of the real password's length or presence, so even a null password
    // prints as stars.
    private String maskedPassword() {
        return "******";
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMdmId(long mdmId) {
        this.mdmId = mdmId;
    }

    public void setMmsPort(String mmsPort) {
        // Example: "0" is stored as "", "8080" stays "8080", and null stays null. ApnPluginManager
        // later sends a null as "" anyway.
        this.mmsPort = NULL_VALUE.equals(mmsPort) ? "" : mmsPort;
    }

    public void setMmsProxy(String mmsProxy) {
        this.mmsProxy = mmsProxy;
    }

    public void setMmscServer(String mmscServer) {
        this.mmscServer = mmscServer;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMvnoValue(String mvnoValue) {
        this.mvnoValue = mvnoValue;
    }

    public void setMvnoType(String mvnoType) {
        this.mvnoType = mvnoType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(String port) {
        // Same "0"-to-empty rule as setMmsPort, so getPort never returns "0".
        this.port = NULL_VALUE.equals(port) ? "" : port;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getApnName() {
        return apnName;
    }

    public String getApnType() {
        return apnType;
    }

    public int getAuthType() {
        return authType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGuid() {
        return guid;
    }

    // Compares authType, isDefault and the string fields with null-safe equality. Index, guid and
    // mdmId are left out, so APNs with identical content but different ids are equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check is exact, and the class is final, so no subclass instance can reach
        // the field checks.
        if (o == null || getClass() != o.getClass()) return false;

        ApnSettings that = (ApnSettings) o;

        if (authType != that.authType) return false;
        if (isDefault != that.isDefault) return false;
        if (apnName != null ? !apnName.equals(that.apnName) : that.apnName != null) return false;
        if (apnType != null ? !apnType.equals(that.apnType) : that.apnType != null) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        if (mcc != null ? !mcc.equals(that.mcc) : that.mcc != null) return false;
        if (mmsPort != null ? !mmsPort.equals(that.mmsPort) : that.mmsPort != null) return false;
        if (mmsProxy != null ? !mmsProxy.equals(that.mmsProxy) : that.mmsProxy != null) return false;
        if (mmscServer != null ? !mmscServer.equals(that.mmscServer) : that.mmscServer != null) return false;
        if (mnc != null ? !mnc.equals(that.mnc) : that.mnc != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (port != null ? !port.equals(that.port) : that.port != null) return false;
        if (proxy != null ? !proxy.equals(that.proxy) : that.proxy != null) return false;
        if (server != null ? !server.equals(that.server) : that.server != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (mvnoType != null ? !mvnoType.equals(that.mvnoType) : that.mvnoType != null) return false;
        // The last comparison returns directly, and both values being null counts as equal.
        return mvnoValue != null ? mvnoValue.equals(that.mvnoValue) : that.mvnoValue == null;
    }

    public int getIndex() {
        return index;
    }

    public String getMcc() {
        return mcc;
    }

    public long getMdmId() {
        return mdmId;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals in 31-multiplier order, using 0 for null and 1 or 0
        // for isDefault. This keeps the hashes of equal objects equal.
        int result = apnName != null ? apnName.hashCode() : 0;
        result = 31 * result + (apnType != null ? apnType.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + authType;
        result = 31 * result + (mcc != null ? mcc.hashCode() : 0);
        result = 31 * result + (mnc != null ? mnc.hashCode() : 0);
        result = 31 * result + (mmscServer != null ? mmscServer.hashCode() : 0);
        result = 31 * result + (mmsPort != null ? mmsPort.hashCode() : 0);
        result = 31 * result + (mmsProxy != null ? mmsProxy.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (port != null ? port.hashCode() : 0);
        result = 31 * result + (proxy != null ? proxy.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (isDefault ? 1 : 0);
        result = 31 * result + (mvnoType != null ? mvnoType.hashCode() : 0);
        result = 31 * result + (mvnoValue != null ? mvnoValue.hashCode() : 0);
        return result;
    }

    public String getMmsPort() {
        return mmsPort;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmscServer() {
        return mmscServer;
    }

    public String getMnc() {
        return mnc;
    }

    public String getMvnoValue() {
        return mvnoValue;
    }

    public String getMvnoType() {
        return mvnoType;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getProxy() {
        return proxy;
    }

    public String getServer() {
        return server;
    }

    public String getUser() {
        return user;
    }

    @Override
    public String toString() {
        // Lists every field, including index, guid and mdmId, but prints the mask instead of the
        // password. mmsPort, port and the MVNO fields are printed without quotes.
        return "ApnSettings{" +
                "apnName='" + apnName + '\'' +
                ", apnType='" + apnType + '\'' +
                ", displayName='" + displayName + '\'' +
                ", authType=" + authType +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", mmscServer='" + mmscServer + '\'' +
                ", mmsPort=" + mmsPort +
                ", mmsProxy='" + mmsProxy + '\'' +
                ", server='" + server + '\'' +
                ", port=" + port +
                ", proxy='" + proxy + '\'' +
                ", user='" + user + '\'' +
                ", password='" + maskedPassword() + '\'' +
                ", isDefaultFlag=" + isDefault +
                ", index=" + index +
                ", guid='" + guid + '\'' +
                ", mdmId=" + mdmId +
                ", mvnoType=" + mvnoType +
                ", mvnoValue=" + mvnoValue +
                '}';
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
