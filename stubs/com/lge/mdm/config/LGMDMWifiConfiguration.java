// Stand-in for the Wi-Fi network settings of LG's MDM SDK, which only LG devices carry; field names are the ones the agent sets.
package com.lge.mdm.config;

import java.util.BitSet;

public class LGMDMWifiConfiguration {
    public int networkId = -1;
    public String SSID;
    public int status;
    public int priority;
    public boolean hiddenSSID;
    public String preSharedKey;
    public String[] wepKeys = new String[4];
    public int wepTxKeyIndex;
    public BitSet allowedKeyManagement = new BitSet();
    public BitSet allowedProtocols = new BitSet();
    public BitSet allowedAuthAlgorithms = new BitSet();
    public BitSet allowedPairwiseCiphers = new BitSet();
    public BitSet allowedGroupCiphers = new BitSet();
    private String eap;
    private String phase2;
    private String identity;
    private String anonymousIdentity;
    private String password;
    private String clientCert;
    private String privateKey;
    private String caCert;

    public void setEap(String eap) {
        this.eap = eap;
    }

    public String getPhase2() {
        return phase2;
    }

    public void setPhase2(String phase2) {
        this.phase2 = phase2;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setAnonymousIdentity(String anonymousIdentity) {
        this.anonymousIdentity = anonymousIdentity;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientCert() {
        return clientCert;
    }

    public void setClientCert(String clientCert) {
        this.clientCert = clientCert;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setCaCert(String caCert) {
        this.caCert = caCert;
    }
}
