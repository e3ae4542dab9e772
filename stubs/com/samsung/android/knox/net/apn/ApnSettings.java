// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.net.apn;

/** An APN as the Knox APN policy takes and gives it. */
public class ApnSettings {
    private long id = -1;
    private String name;
    private String apn;
    private String type;
    private int authType;
    private String mcc;
    private String mnc;
    private String mmsc;
    private String mmsPort;
    private String mmsProxy;
    private String server;
    private String port;
    private String proxy;
    private String user;
    private String password;
    private String mvnoType;
    private String mvnoValue;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getApn() { return apn; }
    public void setApn(String apn) { this.apn = apn; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getAuthType() { return authType; }
    public void setAuthType(int authType) { this.authType = authType; }
    public String getMcc() { return mcc; }
    public void setMcc(String mcc) { this.mcc = mcc; }
    public String getMnc() { return mnc; }
    public void setMnc(String mnc) { this.mnc = mnc; }
    public String getMmsc() { return mmsc; }
    public void setMmsc(String mmsc) { this.mmsc = mmsc; }
    public String getMmsPort() { return mmsPort; }
    public void setMmsPort(String mmsPort) { this.mmsPort = mmsPort; }
    public String getMmsProxy() { return mmsProxy; }
    public void setMmsProxy(String mmsProxy) { this.mmsProxy = mmsProxy; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getProxy() { return proxy; }
    public void setProxy(String proxy) { this.proxy = proxy; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getMvnoType() { return mvnoType; }
    public void setMvnoType(String mvnoType) { this.mvnoType = mvnoType; }
    public String getMvnoValue() { return mvnoValue; }
    public void setMvnoValue(String mvnoValue) { this.mvnoValue = mvnoValue; }
}
