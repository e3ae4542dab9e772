/*
 * Collects the column values for one contacts data row of a given MIME type. Empty strings and
 * null byte arrays are skipped. build adds the MIME type only when at least one value was set, so
 * a builder with no values yields empty values, which ContactsStore skips.
 */
package contacts;

import android.content.ContentValues;
import android.provider.ContactsContract;

import app.util2.StringUtils;

public class ContactValues {
    private final String mimeType;
    private final ContentValues values;

    public static final int DEFAULT_FLAG = 0;

    public ContactValues(String mimeType) {
        this.values = new ContentValues();
        this.mimeType = mimeType;
    }

    public static ContactValues ofMimeType(String mimeType) {
        return new ContactValues(mimeType);
    }

    /**
     * Returns the internal ContentValues itself, not a copy, so later puts change the returned
     * object.
     */
    public ContentValues build() {
        if (values.size() > 0 && mimeType != null) {
            putString(ContactsContract.Data.MIMETYPE, mimeType);
        }
        return values;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        values.put(key, value);
    }

    public void putBytes(String key, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        values.put(key, bytes);
    }
}
