package app.util2;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import documentfile.DocumentFile;

/**
 * The documents contract wrapper that SharedFolderFileFactory hands to each SharedStorageFile: the
 * tree uri of a granted folder and its document tree.
 */
public class CertificateType {
    public Uri buildTreeDocumentUri(String authority, String documentId) {
        return DocumentsContract.buildTreeDocumentUri(authority, documentId);
    }

    public DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return DocumentFile.fromTreeUri(context, treeUri);
    }
}
