/*
 * Writes to the device contacts provider. It can delete every contact, or insert one new contact
 * from a list of data rows in a single batch. Delete failures are only logged, while insert
 * failures are rethrown as WrappedException.
 */
package contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import exceptions3.WrappedException;

public class ContactsStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContactsStore.class);
    public static final int DEFAULT_FLAGS = 0;
    private static final int NO_FLAGS = 0;
    private static final int ONE_FLAG = 1;

    private final Context context;


    @Inject
    public ContactsStore(Context context) {
        this.context = context;
    }

    public void deleteAllContacts() {
        ContentResolver resolver = context.getContentResolver();
        // Try-with-resources closes the cursor on every path, and a null cursor is allowed, so
        // that branch is reached without an error.
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null)) {
            if (cursor == null) {
                LOGGER.warn("Failed to retrieve cursor.");
            } else if (cursor.getCount() < 1) {
                LOGGER.warn("No data was found.");
            } else {
                while (cursor.moveToNext()) {
                    int lookupIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY);
                    String lookupKey = cursor.getString(lookupIndex);

                    // Each contact is deleted through its lookup-key URI, one delete call per row.
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    resolver.delete(uri, null, null);
                }
                LOGGER.debug("Deleted all contacts");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to delete contacts", e);
        }
    }

    /**
     * Operation 0 creates a raw contact with no account. Every non-empty row becomes a Data insert
     * whose raw contact ID is filled in from operation 0's result, so all rows belong to that one
     * new contact. Example: three rows with one empty give three operations, the raw contact and
     * two data rows. An empty list still creates the raw contact.
     */
    public void insertContacts(List<ContactValues> data) throws WrappedException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>(data.size());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        for (ContactValues contactValues : data) {
            ContentValues cv = contactValues.build();
            if (cv.size() == 0) {
                continue;
            }

            ContentProviderOperation cpo = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValues(cv)
                    .build();
            ops.add(cpo);
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch("com.android.contacts", ops);
            LOGGER.debug("Successfully added contact");
        } catch (RemoteException | OperationApplicationException e) {
            // Both checked failures from applyBatch are wrapped in a single exception type for
            // callers.
            throw new WrappedException("Error while adding contact", e);
        }
    }
}
