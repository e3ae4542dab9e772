/*
 * Presents an Android WifiConfiguration as both a WifiNetworkInfo and a WifiConfigurationProvider.
 * Most getters read a configuration field or enterprise setting directly, some return fixed
 * values, and a few go through the injected WifiConfigurationReader. getSecurityType classifies
 * the profile from its key management and group cipher bits. isSameNetwork serializes each wrapper
 * into a fresh Parcel in a fixed field order and compares the marshalled bytes, so equality
 * depends exactly on which fields toParcel writes.
 */
package wifi;

import android.net.ProxyInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Parcel;

import java.util.Arrays;
import java.util.BitSet;

public class WifiConfigurationWrapper implements WifiNetworkInfo , WifiConfigurationProvider {
    private final WifiConfiguration configuration;
    private final WifiConfigurationReader configurationHelper ;
    /**
     * Masks built once in the static block and only read afterwards; getSecurityType tests
     * intersections against them.
     */
    private static final BitSet WEP_GROUP_CIPHERS = new BitSet();
    private static final BitSet EAP_KEY_MGMT      = new BitSet();
    /**
     * Written in place of the proxy when the configuration has none, so a missing proxy still adds
     * bytes to the comparison.
     */
    public static final String NO_PROXY_INFO = "No proxy information";

    static {
        WEP_GROUP_CIPHERS.set(WifiConfiguration.GroupCipher.WEP104);
        WEP_GROUP_CIPHERS.set(WifiConfiguration.GroupCipher.WEP40);

        EAP_KEY_MGMT.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        EAP_KEY_MGMT.set(WifiConfiguration.KeyMgmt.WPA_EAP);
    }

    public WifiConfigurationWrapper(WifiConfiguration configuration,WifiConfigurationReader configurationHelper) {
        this.configuration = configuration;
        this.configurationHelper = configurationHelper;
    }

    private WifiEnterpriseConfig getEnterpriseConfig() {
        // Goes through getConfiguration, so a subclass overriding that getter also changes every
        // enterprise value read here.
        return getConfiguration().enterpriseConfig;
    }


    private Parcel toParcel() {
        // The parcel comes from Android's pool and must be recycled by the caller; isSameNetwork
        // does so in a finally block.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(this.configuration.networkId);
        parcel.writeString(this.configuration.SSID);
        parcel.writeString(this.configuration.preSharedKey);
        // Every slot of wepKeys is written, null ones included, so both sides write the same
        // number of entries.
        for (String wepKey : configuration.wepKeys) {
            parcel.writeString(wepKey);
        }
        parcel.writeInt(this.configuration.wepTxKeyIndex);
        parcel.writeInt(this.configuration.hiddenSSID ? 1 : 0);
        writeBitSet(parcel, this.configuration.allowedKeyManagement);
        writeBitSet(parcel, this.configuration.allowedProtocols);
        writeBitSet(parcel, this.configuration.allowedAuthAlgorithms);
        writeBitSet(parcel, this.configuration.allowedPairwiseCiphers);
        writeBitSet(parcel, this.configuration.allowedGroupCiphers);
        writeBssid(parcel);
        writeProxySettings(parcel);
        // Enterprise fields are appended only when enterpriseConfig is present.
        if (this.configuration.enterpriseConfig != null) {
            writeEnterpriseConfig(parcel);
            writeAltSubjectMatch(parcel);
        }
        return parcel;
    }

    private void writeProxySettings(Parcel parcel) {
        final String proxySettings = configurationHelper.getProxySettings(configuration);
        // A null result writes nothing at all rather than a null marker.
        if(proxySettings != null) {
            parcel.writeString(proxySettings);
        }

        final String ssid = configurationHelper.getSsid(configuration);

        // The static IP configuration is written only when the reader returns a non-null SSID.
        if(ssid != null) {
            parcel.writeString(ssid);
            final StaticIpConfiguration staticIpConfiguration = configurationHelper.getStaticIpConfiguration(configuration);
            if(staticIpConfiguration != null) {
                staticIpConfiguration.writeToParcel(parcel, 0);
            }
        }

        final ProxyInfo httpProxy = configuration.getHttpProxy();
        if (httpProxy == null) {
            parcel.writeString(NO_PROXY_INFO);
        } else {
            httpProxy.writeToParcel(parcel, 0);
        }
    }

    private void writeBssid(Parcel parcel) {
        parcel.writeString(this.configuration.BSSID);
    }

    private static void writeBitSet(Parcel parcel, BitSet bitSet) {
        // Writes the bit count followed by each set index in ascending order, so bits {1, 3}
        // produce 2, 1, 3; starting at -1 makes the first nextSetBit search begin at index 0.
        int nextSetBit = -1;

        parcel.writeInt(bitSet.cardinality());

        while ((nextSetBit = bitSet.nextSetBit(nextSetBit + 1)) != -1) {
            parcel.writeInt(nextSetBit);
        }
    }

    private void writeEnterpriseConfig(Parcel parcel) {
        parcel.writeInt(this.configuration.enterpriseConfig.getEapMethod());
        parcel.writeInt(this.configuration.enterpriseConfig.getPhase2Method());
        parcel.writeString(this.configuration.enterpriseConfig.getIdentity());
        parcel.writeString(this.configuration.enterpriseConfig.getAnonymousIdentity());
        // Password and EAP settings come from the reader rather than from enterpriseConfig
        // directly.
        parcel.writeString(this.configurationHelper.getPassword(configuration));
        parcel.writeString(this.configurationHelper.getEapSettings(configuration));
        parcel.writeString(this.configuration.enterpriseConfig.getDomainSuffixMatch());
    }

    private void writeAltSubjectMatch(Parcel parcel) {
        parcel.writeString(this.configuration.enterpriseConfig.getAltSubjectMatch());
    }

    @Override
    public int getPriority() {
        // Fixed value, not read from the configuration.
        return -1;
    }

    @Override
    public String getAnonymousIdentity2() {
        return null;
    }

    @Override
    public int getAuthAlgorithm() {
        return getEnterpriseConfig().getEapMethod();
    }

    @Override
    public BitSet getAllowedKeyManagement() {
        return configuration.allowedKeyManagement;
    }

    @Override
    public BitSet getProtocols() {
        return configuration.allowedGroupCiphers;
    }

    @Override
    public String[] getGroupCiphers() {
        return configuration.wepKeys;
    }

    @Override
    public int getStatus3() {
        return getEnterpriseConfig().getPhase2Method();
    }

    @Override
    public String getSsid() {
        return configuration.SSID;
    }


    @Override
    public int getNetworkId() {
        return configuration.networkId;
    }

    @Override
    public String[] getSecurityProtocols() {
        // Always an empty array; nothing is read from the configuration.
        return new String[0];
    }

    @Override
    public String getIdentity2() {
        return getEnterpriseConfig().getIdentity();
    }

    @Override
    public String getPreSharedKey() {
        return configurationHelper.getSsid(getConfiguration());
    }

    /**
     * Checks run in priority order, and key management NONE wins over everything, WEP group
     * ciphers included. Because EAP key management is tested before group ciphers, profiles with
     * both EAP and WEP bits report EAP.
     */
    @Override
    public WifiSecurityType getSecurityType(){
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            return WifiSecurityType.NONE;
        }

        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WifiSecurityType.WPA;
        }

        if (configuration.allowedKeyManagement.intersects(EAP_KEY_MGMT)) {
            return WifiSecurityType.EAP;
        }

        // Reached only when key management holds none of NONE, WPA_PSK, IEEE8021X or WPA_EAP; for
        // example empty key management with group ciphers {WEP40} returns WEP.
        if (configuration.allowedGroupCiphers.intersects(WEP_GROUP_CIPHERS)) {
            return WifiSecurityType.WEP;
        }

        // A profile with no tested bit in either set is treated as open.
        return WifiSecurityType.NONE;
    }

    @Override
    public int getStatus() {
        return this.configuration.status;
    }

    @Override
    public boolean isSameNetwork(WifiNetworkInfo last) {
        // A null or a different runtime class is never the same network, so a subclass instance
        // never matches a plain wrapper; this check also makes the cast below succeed.
        if(last == null ){
            return false;
        }
        if( ! this.getClass().equals(last.getClass()) ){
            return false;
        }

        // thisParcel is built before the try; if building lastParcel throws, the finally still
        // recycles thisParcel and skips the null lastParcel.
        Parcel thisParcel = this.toParcel();
        Parcel lastParcel = null;
        try {
            lastParcel = ((WifiConfigurationWrapper)last).toParcel();
            // Byte equality needs identical values in identical order; any written difference,
            // including null versus empty string, makes the networks differ.
            return Arrays.equals(thisParcel.marshall(), lastParcel.marshall());
        } finally {
            thisParcel.recycle();
            if (lastParcel != null) {
                lastParcel.recycle();
            }
        }
    }

    @Override
    public String getBssid() {
        return getEnterpriseConfig().getAnonymousIdentity();
    }

    @Override
    public String getProxyHost() {
        return null;
    }

    @Override
    public WifiConfiguration getConfiguration() {
        return configuration;
    }
}
