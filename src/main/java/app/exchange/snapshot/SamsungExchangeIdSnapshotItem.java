/*
 * Extends the secondary Exchange id item by appending a second id to the policy's id, separated by
 * a comma. When ExchangeIdProvider has an id, that id is used and also saved to settings storage.
 * Otherwise the last saved value is read back, so a previously seen id still appears when the
 * provider returns nothing.
 */
package app.exchange.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.email.ExchangeIdProvider;
import app.exchange.ExchangeEmailPolicy;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.StringUtils;

public class SamsungExchangeIdSnapshotItem extends SecondaryExchangeIdSnapshotItem {
    public static final String SAMSUNG_EXCHANGE_ID_KEY = "SamsungExchangeId";
    public static final SettingsKey SAMSUNG_EXCHANGE_ID_STORE_KEY
            = SettingsKey.of("XEAS", SAMSUNG_EXCHANGE_ID_KEY);

    private final SettingsStorage dataStore;
    private final ExchangeIdProvider storedIdSource;

    @Inject
    public SamsungExchangeIdSnapshotItem(ExchangeEmailPolicy emailPolicy, SettingsStorage dataStore,
                                         ExchangeIdProvider storedIdSource) {
        super(emailPolicy);
        this.storedIdSource = storedIdSource;
        this.dataStore = dataStore;
    }

    @Override
    String collectIds() {
        String ids = super.collectIds();
        String secondId = resolveSamsungExchangeId();
        if (!StringUtils.isEmpty(secondId)) {
            // A comma is added only when there is a first id: "A" and "B" give "A,B", while "" and
            // "B" give "B". ids must be non-null at this point.
            if (!ids.isEmpty()) {
                ids += ",";
            }
            ids += secondId;
        }
        return ids;
    }

    private String resolveSamsungExchangeId() {
        String id = storedIdSource.getExchangeId();
        if (StringUtils.isEmpty(id)) {
            return readStoredSamsungId();
        } else {
            saveSamsungId(id);
            return id;
        }
    }

    private String readStoredSamsungId() {
        Optional<String> value = this.dataStore.get(SAMSUNG_EXCHANGE_ID_STORE_KEY).asString();
        if (value.isPresent()) {
            return value.get();
        } else {
            // Nothing stored gives an empty string, which collectIds treats as no second id.
            return "";
        }
    }

    private void saveSamsungId(String id) {
        this.dataStore.put(SAMSUNG_EXCHANGE_ID_STORE_KEY, StorageValue.of(id));
    }
}
