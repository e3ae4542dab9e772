/*
 * JtiStore keeps a list of Jti entries that can be rebuilt from JSON saved in a PreferenceStore
 * under STORAGE_KEY. Entries are added, looked up by id and pruned once their expiry in epoch
 * seconds has passed.
 */
package jwt;

import com.google.gson.Gson;

import app.util2.PreferenceStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// persistent storage of jtis
public final class JtiStore {

    private List<Jti> entries;

    public JtiStore() {
        this.entries = new ArrayList<>();
    }

    public static final JtiStoreLoader FACTORY = new JtiStoreLoader();

    public static final class JtiStoreLoader {
        private JtiStoreLoader() {
        }

        /**
         * When the key holds no string, or Gson yields null (for example for an empty string), an
         * empty store is returned instead of null.
         */
        public final JtiStore load(PreferenceStore prefsStorage) {
            String json = prefsStorage.getString(STORAGE_KEY, null);
            if (json == null) {
                return new JtiStore();
            }
            JtiStore store = new Gson().fromJson(json, JtiStore.class);
            if (store == null) {
                return new JtiStore();
            }
            return store;
        }
    }

    public final void removeExpired() {
        // Entries are stored in seconds, so milliseconds are divided down; an entry whose expiry
        // equals the current second counts as expired.
        long currentSeconds = System.currentTimeMillis() / 1000;
        // Matches are collected first and removed afterwards, because removing from entries inside
        // the for-each loop would throw ConcurrentModificationException.
        Collection<Jti> expired = new ArrayList<>();
        for (Jti entry : entries) {
            if (entry.getExpiration() <= currentSeconds) {
                expired.add(entry);
            }
        }
        entries.removeAll(expired);
    }

    /**
     * Returns the earliest added entry with this id, or null when none matches.
     */
    public final Jti findByJti(String jti) {
        List<Jti> all = new ArrayList<>();
        for (Jti entry : entries) {
            if (jti.equals(entry.getJtiValue())) {
                all.add(entry);
            }
        }
        if (!all.isEmpty()) {
            return all.get(0);
        }
        return null;
    }

    /**
     * Duplicates are not checked, so the same id can be added more than once.
     */
    public final boolean add(Jti newJti) {
        return entries.add(newJti);
    }

    public static final String STORAGE_KEY = "JTI";
}
