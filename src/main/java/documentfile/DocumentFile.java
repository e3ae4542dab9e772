/*
 * Wraps documents reached through a document-tree URI: fromTreeUri builds the root node,
 * subclasses supply names, children and deletion, and findFile searches one level of children by
 * name.
 */
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    private final DocumentFile mParent;

    DocumentFile(DocumentFile parent) {
        this.mParent = parent;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        // A null parent marks the tree's root document.
        return new TreeDocumentFile((DocumentFile)null, context, documentUri);
    }

    public abstract String getName();

    public abstract DocumentFile[] listFiles();

    /**
     * Returns the first direct child, in listing order, whose name equals displayName, or null
     * when none match; a child with a null name never matches.
     */
    public DocumentFile findFile(String displayName) {
        DocumentFile[] files = this.listFiles();
        int count = files.length;
        for (int i = 0; i < count; ++i) {
            DocumentFile doc = files[i];
            String name = doc.getName();
            if (displayName.equals(name)) {
                return doc;
            }
        }
        return null;
    }

    public abstract boolean delete();

}
