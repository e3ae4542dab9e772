/*
 * Reads and writes APN profiles in the "APN" settings section. Each field is stored per slot
 * through withIndex, and "count" tells how many slots exist. readApnSettings rebuilds one
 * ApnSettings from a slot, filling absent values with defaults, and getAllApnSettings reads slots
 * 0 to count-1. A separate "APN-AgentMappings" entry holds a serialized key-value map from a
 * numeric key to a string, which is rewritten as a whole on each change.
 */
package apn;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class ApnStorage extends SectionPayload {

    /**
     * Default for absent string fields and for an absent mappings entry.
     */
    public static final String EMPTY = "";

    static final String APN_GROUP = "APN";
    /**
     * Separate group for the single mappings entry, whose key is not indexed.
     */
    static final String MAPPINGS_GROUP = "APN-AgentMappings";

    static final SettingsKey IS_DEFAULT_KEY = SettingsKey.of(APN_GROUP, "IsDefault");
    static final SettingsKey PASSWORD_KEY = SettingsKey.of(APN_GROUP, "Password");
    static final SettingsKey USER_NAME_KEY = SettingsKey.of(APN_GROUP, "UserName");
    static final SettingsKey AUTH_TYPE_KEY = SettingsKey.of(APN_GROUP, "AuthType");
    static final SettingsKey ACCESS_POINT_TYPE_KEY = SettingsKey.of(APN_GROUP, "AccessPointType");
    static final SettingsKey MMS_PORT_KEY = SettingsKey.of(APN_GROUP, "MmsPortNumber");
    static final SettingsKey MMS_PROXY_KEY = SettingsKey.of(APN_GROUP, "MmsProxyAddress");
    static final SettingsKey MMS_SERVER_KEY = SettingsKey.of(APN_GROUP, "MmsServerAddress");
    static final SettingsKey PROXY_PORT_KEY = SettingsKey.of(APN_GROUP, "ProxyPortNumber");
    static final SettingsKey PROXY_SERVER_KEY = SettingsKey.of(APN_GROUP, "ProxyServerAddress");
    static final SettingsKey SERVER_KEY = SettingsKey.of(APN_GROUP, "ServerAddress");
    static final SettingsKey NETWORK_CODE_KEY = SettingsKey.of(APN_GROUP, "NetworkCode");
    static final SettingsKey COUNTRY_CODE_KEY = SettingsKey.of(APN_GROUP, "CountryCode");
    static final SettingsKey DISPLAY_NAME_KEY = SettingsKey.of(APN_GROUP, "DisplayName");
    static final SettingsKey ACCESS_POINT_NAME_KEY = SettingsKey.of(APN_GROUP, "AccessPointName");
    /**
     * Number of stored slots. Unlike the per-APN keys, it is read without an index.
     */
    static final SettingsKey COUNT_KEY = SettingsKey.of(APN_GROUP, "count");
    static final SettingsKey MDM_ID_KEY = SettingsKey.of(APN_GROUP, "MdmId");
    static final SettingsKey ID_KEY = SettingsKey.of(APN_GROUP, "id");
    static final SettingsKey MAPPINGS_KEY = SettingsKey.of(MAPPINGS_GROUP, "Mappings");
    static final SettingsKey MVNO_TYPE_KEY = SettingsKey.of(APN_GROUP, "MvnoType");
    static final SettingsKey MVNO_VALUE_KEY = SettingsKey.of(APN_GROUP, "MvnoValue");

    @Inject
    public ApnStorage(SettingsStorage storage) {
        super(APN_GROUP, storage);
    }

    private void saveMappings(KeyValueStore mappings) {
        // Writes the whole serialized map, replacing any earlier mappings value.
        final StorageValue value = StorageValue.of(mappings.serialize());
        storage.setValue(MAPPINGS_KEY, value);
    }

    private KeyValueStore loadMappings() {
        final Optional<String> valueStasion = storage.getValue(MAPPINGS_KEY).getString();
        // A missing entry is passed to KeyValueStore as EMPTY rather than as null.
        return new KeyValueStore(valueStasion.or(EMPTY));
    }

    public void setMdmId(int index, int mdmId) {
        // Stores the id as an integer at that slot. getMdmId reads it back as Integer, while
        // readApnSettings reads the same key as Long.
        storage.setValue(MDM_ID_KEY.withIndex(index), StorageValue.of(mdmId));
    }

    public int getCount() {
        final Optional<Integer> valueStasion = storage.getValue(COUNT_KEY).getInteger();
        // Returns 0 when count was never stored, in which case getAllApnSettings yields an empty
        // list.
        return valueStasion.or(0);
    }

    public void putMapping(long key, String value) {
        // Read-modify-write: loads the whole map, sets the entry under the key's decimal text, and
        // saves the map back.
        final KeyValueStore mappings = loadMappings();
        mappings.putString(String.valueOf(key), value);
        saveMappings(mappings);
    }

    public ApnSettings readApnSettings(int index) {
        final ApnSettings settings = new ApnSettings();

        // apn name is read from the access point name
        final Optional<String> accessPointNameV = this.storage.getValue(ACCESS_POINT_NAME_KEY.withIndex(index)).getString();
        settings.setApnName(accessPointNameV.or(EMPTY));

        final Optional<String> displayNameV = this.storage.getValue(DISPLAY_NAME_KEY.withIndex(index)).getString();
        settings.setDisplayName(displayNameV.or(EMPTY));

        final Optional<String> countryCodeV = this.storage.getValue(COUNTRY_CODE_KEY.withIndex(index)).getString();
        settings.setMcc(countryCodeV.or(EMPTY));

        final Optional<String> networkCodeV = this.storage.getValue(NETWORK_CODE_KEY.withIndex(index)).getString();
        settings.setMnc(networkCodeV.or(EMPTY));

        final Optional<String> serverV = this.storage.getValue(SERVER_KEY.withIndex(index)).getString();
        settings.setServer(serverV.or(EMPTY));

        final Optional<String> proxyServerV = this.storage.getValue(PROXY_SERVER_KEY.withIndex(index)).getString();
        settings.setProxy(proxyServerV.or(EMPTY));

        final Optional<String> proxyPortV = this.storage.getValue(PROXY_PORT_KEY.withIndex(index)).getString();
        // Both port reads go through the setters that map "0" to empty, so a saved "0" reads back
        // as "".
        settings.setPort(proxyPortV.or(EMPTY));

        final Optional<String> mmsServerV = this.storage.getValue(MMS_SERVER_KEY.withIndex(index)).getString();
        settings.setMmscServer(mmsServerV.or(EMPTY));

        final Optional<String> mmsProxyV = this.storage.getValue(MMS_PROXY_KEY.withIndex(index)).getString();
        settings.setMmsProxy(mmsProxyV.or(EMPTY));

        final Optional<String> mmsPortV = this.storage.getValue(MMS_PORT_KEY.withIndex(index)).getString();
        settings.setMmsPort(mmsPortV.or(EMPTY));

        final Optional<String> optional = this.storage.getValue(ACCESS_POINT_TYPE_KEY.withIndex(index)).getString();
        // An absent type falls back to the text "2", which then goes through the same numeric
        // lookup.
        final String itemV = optional.or("2");

        try {
            // Numeric text is looked up as an agent code and replaced by that type's string.
            // Non-numeric text, such as "default", is kept unchanged as the APN type.
            settings.setApnType(ApnType.fromAgentCode(Integer.parseInt(itemV)).getApnType());
        } catch (NumberFormatException e) {
            settings.setApnType(itemV);
        }

        final Optional<Integer> authTypeV = this.storage.getValue(AUTH_TYPE_KEY.withIndex(index)).getInteger();
        // Auth type is read as an integer, with 0 when absent.
        settings.setAuthType(authTypeV.or(0));

        final Optional<String> userNameV = this.storage.getValue(USER_NAME_KEY.withIndex(index)).getString();
        settings.setUser(userNameV.or(EMPTY));

        final Optional<String> passwordV = this.storage.getValue(PASSWORD_KEY.withIndex(index)).getString();
        settings.setPassword(passwordV.or(EMPTY));

        final Optional<Boolean> isDefaultV = this.storage.getValue(IS_DEFAULT_KEY.withIndex(index)).getBoolean();
        settings.setDefault(isDefaultV.or(false));

        // The slot number itself becomes the settings' index.
        settings.setIndex(index);

        final Optional<String> existGuid = this.storage.getValue(ID_KEY.withIndex(index)).getString();
        settings.setGuid(existGuid.or(EMPTY));

        final Optional<Long> mdmIdV = this.storage.getValue(MDM_ID_KEY.withIndex(index)).getLong();
        // A missing MDM id reads as -1. Here the key is read as Long.
        settings.setMdmId(mdmIdV.or(-1L));

        // The MVNO type is stored as a numeric code, defaulting to NONE's code, and is turned into
        // its text through MvnoTypeValue.
        final int stored = this.storage.getValue(MVNO_TYPE_KEY.withIndex(index)).getInteger().or(MvnoTypeValue.NONE.getCode());
        settings.setMvnoType(MvnoTypeValue.fromEnumCode(stored).getMvnoType());
        final Optional<String> mvno = this.storage.getValue(MVNO_VALUE_KEY.withIndex(index)).getString();
        settings.setMvnoValue(mvno.or(EMPTY));
        return settings;
    }

    public List<ApnSettings> getAllApnSettings() {
        final int count = getCount();
        final List<ApnSettings> apnList = new ArrayList<>();

        // Slots are read in order, so each list position equals that settings' index.
        for (int i = 0; i < count; i++) {
            apnList.add(readApnSettings(i));
        }

        return apnList;
    }

    public int getMdmId(int index) {
        final Optional<Integer> mdmIdV = this.storage.getValue(MDM_ID_KEY.withIndex(index)).getInteger();
        // Same -1 default as readApnSettings, but read as Integer.
        return mdmIdV.or(-1);
    }

    public List<KeyValueStore.KeyValue> getMappings() {
        // Returns the map as key-value pairs, reloading it from storage on every call.
        return loadMappings().toPairs();
    }

    public void setMappingId(Long mappingId) {
        final KeyValueStore mappings = loadMappings();
        // Removes the entry for the key's decimal text, then saves the rewritten map.
        mappings.remove(String.valueOf(mappingId));
        saveMappings(mappings);

    }

}
