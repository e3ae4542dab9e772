/*
 * Reads and writes indexed Wi-Fi profiles in the Wifi section of SettingsStorage: each field key
 * is combined with withIndex, and Count holds the number of profiles. loadNetwork fills a builder
 * from the Provider for one index and uses defaults for missing values. It refuses a profile whose
 * password still carries an encrypted prefix. The lookup methods scan indices 0 to Count-1, so
 * they rely on Count matching the stored entries. The saved SSID list sits in the WifiConfig
 * group, and extra domain suffix matches are kept per SSID under a separate key.
 */
package wifi;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiSettingsStore extends SectionPayload {
    static final String encryptedPrefix = ";!@";
    private static final String legacyEncryptedPrefix = "^;!@";
    /**
     * Bits of the stored EAP method mask, decoded by getEapMethod.
     */
    private static final int tlsFlag = 0x1;
    private static final int ttlsFlag = 0x2;
    private static final int leapFlag = 0x4;
    private static final int peapFlag = 0x8;
    private static final int fastFlag = 0x10;
    private static final String storageGroup = "Wifi";


    static final SettingsKey wifiGroupKey = SettingsKey.of("Wifi");
    static final SettingsKey wifiConfigGroupKey = SettingsKey.of("WifiConfig");

    /**
     * Field keys below are combined with withIndex(index) where used; Count, Remove and
     * OpportunisticKeyCaching are read without an index, so one value serves every profile.
     */
    static final SettingsKey countKey = wifiGroupKey.withGroup("Count");
    static final SettingsKey ssidKey = wifiGroupKey.withGroup("SSID");
    static final SettingsKey securityKey = wifiGroupKey.withGroup("M");
    static final SettingsKey passwordKey = wifiGroupKey.withGroup("PW");
    static final SettingsKey removeKey = wifiGroupKey.withGroup("Remove");
    static final SettingsKey eapMethodKey = wifiGroupKey.withGroup("PT");
    static final SettingsKey anonIdentityKey = wifiGroupKey.withGroup("AnonIdentity");
    static final SettingsKey userCertIssuerKey = wifiGroupKey.withGroup("UserCertIssuer");
    static final SettingsKey userCertSnKey = wifiGroupKey.withGroup("UserCertSn");
    static final SettingsKey caCertIssuerKey = wifiGroupKey.withGroup("CaCertIssuer");
    static final SettingsKey caCertSnKey = wifiGroupKey.withGroup("CaCertSn");
    static final SettingsKey phase2AuthKey = wifiGroupKey.withGroup("IDM");
    static final SettingsKey usernameKey = wifiGroupKey.withGroup("UN");
    static final SettingsKey opportunisticKeyCachingKey = wifiGroupKey.withGroup("OpportunisticKeyCaching");
    static final SettingsKey autoConnectKey = wifiGroupKey.withGroup("AutoConnect");
    static final SettingsKey proxyModeKey = wifiGroupKey.withGroup("ProxyMode");
    static final SettingsKey proxyHostKey = wifiGroupKey.withGroup("ProxyHost");
    static final SettingsKey proxyPortKey = wifiGroupKey.withGroup("ProxyPort");
    static final SettingsKey proxyPacUrlKey = wifiGroupKey.withGroup("ProxyPacUrl");
    static final SettingsKey proxyExcludeListKey = wifiGroupKey.withGroup("ProxyExcludeList");
    static final SettingsKey domainSuffixMatchKey = wifiGroupKey.withGroup("domainSuffixMatch");
    static final SettingsKey disableMacRandomizationKey = wifiGroupKey.withGroup("DisableMacRandomization");
    static final SettingsKey priorityKey = wifiGroupKey.withGroup("Priority");
    static final SettingsKey profileAssignmentTimeKey = wifiGroupKey.withGroup("ProfileAssignmentTime");
    static final SettingsKey secondaryCaCertsKey = wifiGroupKey.withGroup("SecondaryCaCerts");
    static final SettingsKey savedSsidListKey = wifiConfigGroupKey.withGroup("savedSSIDList");
    /**
     * Combined with withGroup(ssid), giving one fallback value per SSID rather than per index.
     */
    static final SettingsKey extraDomainSuffixMatchKey = SettingsKey.of("WifiExtraDomainSuffixMatch");

    private static final Logger logger = LoggerFactory.getLogger(WifiSettingsStore.class);
    /**
     * loadNetwork asks this provider for a builder on each call.
     */
    private final Provider<NetworkSettingsBuilder> builderProvider;

    @Inject
    protected WifiSettingsStore(SettingsStorage settingsStorage, Provider<NetworkSettingsBuilder> builderProvider) {
        super(storageGroup, settingsStorage);
        this.builderProvider = builderProvider;
    }

    // Values carrying one of these prefixes are still encrypted
    static boolean isEncrypted(String value) {
        // Null, as with a missing password, counts as not encrypted, so loadNetwork goes on to
        // build the profile.
        if (value != null) {
            return value.startsWith(encryptedPrefix) || value.startsWith(legacyEncryptedPrefix);
        }
        return false;
    }

    private Optional<String> getExtraDomainSuffixMatch(String ssid) {
        return storage.getValue(extraDomainSuffixMatchKey.withGroup(ssid)).asString();
    }

    public List<String> getSavedSsidList() {
        // Returns an empty list when nothing is read, otherwise a fixed-size list view over the
        // stored array.
        String[] savedSsids = storage.getValue(savedSsidListKey).asObject(String[].class).orNull();
        return savedSsids == null ? Collections.emptyList() : Arrays.asList(savedSsids);
    }

    // The stored value is a bit mask; the highest set flag wins
    WifiSecurityMode getEapMethod(int index) {
        // A missing value reads as 0, and zero or negative masks give NONE. For example, 0x0A
        // holds the PEAP and TTLS bits; PEAP is tested first, so it wins, while 0x03 (TLS and
        // TTLS) gives TTLS.
        int eapMask = storage.getValue(eapMethodKey.withIndex(index)).asInteger().or(0).intValue();
        if (eapMask > 0) {
            if ((eapMask & fastFlag) != 0) {
                return WifiSecurityMode.FAST;
            }
            if ((eapMask & peapFlag) != 0) {
                return WifiSecurityMode.PEAP;
            }
            if ((eapMask & leapFlag) != 0) {
                return WifiSecurityMode.LEAP;
            }
            if ((eapMask & ttlsFlag) != 0) {
                return WifiSecurityMode.TTLS;
            }
            if ((eapMask & tlsFlag) != 0) {
                return WifiSecurityMode.TLS;
            }
        }
        return WifiSecurityMode.NONE;
    }

    ProxyMode getProxyMode(int index) {
        // A missing value is passed as mode 0; ProxyMode.fromMode decides what that number maps
        // to.
        return ProxyMode.fromMode(storage.getValue(proxyModeKey.withIndex(index)).asInteger().or(0).intValue());
    }

    public void setSecondaryCaCerts(int index, String secondaryCaCerts) {
        storage.setValue(secondaryCaCertsKey.withIndex(index), StorageValue.of(secondaryCaCerts));
    }

    public boolean isRemoveSet() {
        // Any non-zero stored integer counts as set, and a missing value reads as 0.
        return storage.getValue(removeKey).asInteger().or(0).intValue() != 0;
    }

    public int getCount() {
        return storage.getValue(countKey).asInteger().or(0).intValue();
    }

    public void saveSavedSsidList(List<String> list) {
        // A null or empty list is written as an empty string rather than deleted, so the key still
        // exists afterwards. Otherwise the list is copied into a String array.
        if (Optional.fromNullable(list).isPresent() && !list.isEmpty()) {
            storage.setValue(savedSsidListKey, StorageValue.ofObject(list.toArray(new String[list.size()])));
        } else {
            storage.setValue(savedSsidListKey, StorageValue.of(""));
        }
    }

    public void clear() {
        // Deletes the section named by wifiGroupKey, then the saved SSID list, whose key belongs
        // to the WifiConfig group; per-SSID extra domain suffix matches are left in place.
        storage.deleteSection(wifiGroupKey.getName());
        storage.deleteValue(savedSsidListKey);
    }

    /**
     * Missing values fall back to security mode 0, phase-2 NONE (also when byCode does not know
     * the stored code), auto-connect false, key caching true, proxy mode 0, and 0 for priority and
     * the MAC setting. A missing string either stays null or, with the null-skipping builder
     * methods, keeps the builder's default.
     */
    public WifiSettings2 loadNetwork(int index) throws WifiConfigException {
        String password = storage.getValue(passwordKey.withIndex(index)).asString().orNull();
        if (!isEncrypted(password)) {
            Optional<Integer> optionalAsInteger = storage.getValue(phase2AuthKey.withIndex(index)).asInteger();
            Phase2AuthType phase2AuthTypeDefaultValue = Phase2AuthType.NONE;
            Phase2AuthType phase2AuthTypeByCode = Phase2AuthType.byCode(optionalAsInteger.or(Integer.valueOf(phase2AuthTypeDefaultValue.getCode())).intValue());
            NetworkSettingsBuilder networkSettingsBuilder = this.builderProvider.get();
            // The stored SSID serves both as the display name and as the SSID.
            networkSettingsBuilder.withDisplayName(storage.getValue(ssidKey.withIndex(index)).asString().orNull())
                    .withWifiSecurity(WifiSecurityType.byMode(storage.getValue(securityKey.withIndex(index)).asInteger().or(0)))
                    .withPhase2Auth(phase2AuthTypeByCode != null ? phase2AuthTypeByCode : phase2AuthTypeDefaultValue)
                    .withUsername(storage.getValue(usernameKey.withIndex(index)).asString().orNull())
                    .withSsid(storage.getValue(ssidKey.withIndex(index)).asString().orNull())
                    .withUserCertIssuer(storage.getValue(userCertIssuerKey.withIndex(index)).asString().orNull())
                    .withCaCertIssuer(storage.getValue(caCertIssuerKey.withIndex(index)).asString().orNull())
                    .withOpportunisticKeyCaching(storage.getValue(opportunisticKeyCachingKey).asBoolean().or(Boolean.TRUE).booleanValue())
                    .withAutoConnect(storage.getValue(autoConnectKey.withIndex(index)).asBoolean().or(Boolean.FALSE).booleanValue())
                    .withAnonIdentity(storage.getValue(anonIdentityKey.withIndex(index)).asString().orNull())
                    .withProxyMode(getProxyMode(index))
                    .withProxyHost(storage.getValue(proxyHostKey.withIndex(index)).asString().orNull())
                    .withProxyPort(storage.getValue(proxyPortKey.withIndex(index)).asString().orNull())
                    .withProxyPacUrl(storage.getValue(proxyPacUrlKey.withIndex(index)).asString().orNull())
                    .withProxyExcludeList(storage.getValue(proxyExcludeListKey.withIndex(index)).asString().orNull())
                    .withPassword(password)
                    .withDisableMacRandomization(storage.getValue(disableMacRandomizationKey.withIndex(index)).asInteger().or(0).intValue())
                    .withPriority(storage.getValue(priorityKey.withIndex(index)).asInteger().or(0).intValue())
                    .withProfileAssignmentTime(storage.getValue(profileAssignmentTimeKey.withIndex(index)).asString().orNull())
                    .withSecondaryCaCerts(storage.getValue(secondaryCaCertsKey.withIndex(index)).asString().orNull());
            // Falls back to the per-SSID extra domain suffix match when none is stored for this index
            networkSettingsBuilder.withDomainSuffixMatch(storage.getValue(domainSuffixMatchKey.withIndex(index)).asString().or(getExtraDomainSuffixMatch(networkSettingsBuilder.getSsid())).orNull());
            // The EAP method has to be in place before build, because validate compares it with
            // the security type.
            networkSettingsBuilder.withEapMethod(getEapMethod(index));
            networkSettingsBuilder.withUserCertSerial(storage.getValue(userCertSnKey.withIndex(index)).asString().orNull());
            networkSettingsBuilder.withCaCertSerial(storage.getValue(caCertSnKey.withIndex(index)).asString().orNull());
            // With validateOnBuild at its default, build validates here, so an EAP profile whose
            // mask has no known bit fails instead of loading.
            return networkSettingsBuilder.build();
        }
        throw new WifiConfigException("Cannot decrypt WiFi password");
    }

    public List<String> getSsidList() {
        ArrayList ssids = new ArrayList();
        // Count is read again on every pass, and entries with no stored SSID appear as null.
        for (int index = 0; index < getCount(); index++) {
            ssids.add(getSsid(index));
        }
        return ssids;
    }

    public String getSsid(int index) {
        return storage.getValue(ssidKey.withIndex(index)).asString().orNull();
    }

    /**
     * Returns the first index whose raw stored SSID equals wantedSsid exactly, or -1. Unlike
     * findNetworkBySsid, the stored value is not normalized.
     */
    public int findSsidIndex(String wantedSsid) {
        int size = getCount();
        for (int index = 0; index < size; index++) {
            String ssid = getSsid(index);
            if (ssid != null && ssid.equals(wantedSsid)) {
                return index;
            }
        }
        logger.debug("Couldn't find ssid in agent db");
        return -1;
    }

    /**
     * Normalizes each stored SSID but compares it with wantedSsid as given, so callers pass an
     * already-normalized SSID. Returns null when Count is 0 or no loadable entry matches.
     */
    public WifiSettings2 findNetworkBySsid(String wantedSsid) {
        int count = getCount();
        if (count == 0) {
            return null;
        }
        for (int index = 0; index < count; index++) {
            try {
                String ssid = getSsid(index);
                if (ssid != null && StringUtils.normalize(ssid).equals(wantedSsid)) {
                    return loadNetwork(index);
                }
            } catch (WifiConfigException e) {
                logger.error("Cannot decrypt WiFi password", e);
            }
        }
        return null;
    }
}
