package documentfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * A document's display name, as its provider gives it; null when the provider gives none.
 */
final class DocumentNames {
    private DocumentNames() {
    }

    static String getDisplayName(Context context, Uri documentUri) {
        try (Cursor cursor = context.getContentResolver().query(documentUri,
                new String[] {DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
