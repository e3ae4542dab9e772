/*
 * Implements DocumentFile for tree-based document URIs through the context's ContentResolver.
 * listFiles queries this node's child documents and wraps each as a child node sharing the same
 * context; delete asks the provider to remove this document.
 */
package documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;

class TreeDocumentFile extends DocumentFile {

    private Context mContext;
    private Uri mUri;

    TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.mContext = context;
        this.mUri = uri;
    }

    @Override
    public String getName() {
        return DocumentNames.getDisplayName(this.mContext, this.mUri);
    }

    @Override
    public DocumentFile[] listFiles() {
        ContentResolver resolver = this.mContext.getContentResolver();
        // Children are listed under this document's own ID, so the query works for any node, not
        // only the root.
        Uri searchUri = DocumentsContract.buildChildDocumentsUriUsingTree(this.mUri, DocumentsContract.getDocumentId(this.mUri));
        ArrayList<Uri> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the document ID column is requested; names come separately through getName.
            cursor = resolver.query(searchUri, new String[]{ DocumentsContract.Document.COLUMN_DOCUMENT_ID }, (String)null, (String[])null, (String)null);

            while (cursor.moveToNext()) {
                String documentId = cursor.getString(0);
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(this.mUri, documentId);
                list.add(documentUri);
            }
        } catch (Exception ignore) {
            // A failed query, including a null cursor, is only logged, and children read before it
            // are still returned, possibly none.
            Log.w("DocumentFile", "Failed query: " + ignore);
        } finally {
            closeQuietly(cursor);
        }

        Uri[] uri = list.toArray(new Uri[list.size()]);
        DocumentFile[] result = new DocumentFile[uri.length];

        for (int i = 0; i < uri.length; ++i) {
            result[i] = new TreeDocumentFile(this, this.mContext, uri[i]);
        }

        return result;
    }

    @Override
    public boolean delete() {
        try {
            // Any exception is swallowed and reported as false.
            return DocumentsContract.deleteDocument(this.mContext.getContentResolver(), this.mUri);
        } catch (Exception ignored) { }

        return false;
    }

    /**
     * Runtime exceptions, such as IllegalArgumentException for unsupported types, escape the
     * finally block, while checked exceptions rethrown by ResourceCloser keep their checked type
     * and are swallowed here.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                ResourceCloser.closeQuietly(closeable);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignore) { }

    }
}
