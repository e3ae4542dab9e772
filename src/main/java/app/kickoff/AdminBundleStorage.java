/*
 * Persists one PersistableBundle of admin extras in settings storage as Base64 text of its
 * marshalled Parcel bytes, under a single fixed key. save serializes and writes, load reads and
 * deserializes, and clear removes the key. An absent key, an empty stored string or any decode
 * failure all come back from load as an absent Optional.
 */
package app.kickoff;

import android.os.Parcel;
import android.os.PersistableBundle;
import android.util.Base64;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminBundleStorage {
    private static final String storageName = "OompProvisioning";
    private static final SettingsKey adminBundleKey = SettingsKey.of(storageName, "SerializedAdminBundle");
    private static final Logger log = LoggerFactory.getLogger(AdminBundleStorage.class);

    private final SettingsStorage storage;

    @Inject
    public AdminBundleStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Returns null for empty text, or when decoding or reading fails; the failure is logged, not
     * thrown. The Parcel is recycled in the finally block on every path, after the bundle has been
     * read.
     */
    private static PersistableBundle deserialize(String text) {
        if (!text.isEmpty()) {
            Parcel p = Parcel.obtain();
            try {
                byte[] bytes = Base64.decode(text, Base64.DEFAULT);
                p.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end of the data, so it is rewound
                // before the bundle is read back.
                p.setDataPosition(0);
                return p.readPersistableBundle();
            }
            catch (Exception e) {
                log.error("could not deserialize", e);
            }
            finally {
                p.recycle();
            }
        }
        return null;
    }

    private static String serialize(PersistableBundle value) {
        Parcel p =  Parcel.obtain();
        try {
            value.writeToParcel(p, 0);
            byte[] bytes = p.marshall();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        catch (Exception e) {
            log.error("could not serialize", e);
        }
        finally {
            p.recycle();
        }
        // On failure the empty string is returned and save still stores it, which load then
        // reports as absent, just as if nothing had been saved.
        return "";
    }

    public void clear() {
        storage.remove(adminBundleKey);
    }

    public Optional<PersistableBundle> load() {
        // A missing key becomes the empty string and so takes the same null path in deserialize.
        return Optional.fromNullable(deserialize(storage.get(adminBundleKey)
                .asString()
                .or(""))
        );
    }

    public void save(PersistableBundle adminExtras) {
        String result = serialize(adminExtras);
        storage.put(adminBundleKey, StorageValue.ofString(result));
    }
}
