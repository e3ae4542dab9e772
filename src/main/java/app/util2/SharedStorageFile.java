package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import documentfile.DocumentFile;
import storage.StorageAccessFrameworkFragment;

/**
 * A file in shared storage from Android 11: inside a folder that the app reaches only through a
 * Storage Access Framework grant (the permission provider's folders, Android/data and Android/obb),
 * a file found in the granted folder's document tree is checked, listed and deleted through it;
 * any other file, or one the tree does not hold, is the plain file.
 */
public class SharedStorageFile extends FileWrapper {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY_VOLUME = "primary:";

    private final Context context;
    private final FolderPermissionProvider folderPermissions;
    private final CertificateType contractWrapper;

    public SharedStorageFile(Context context, File file, FolderPermissionProvider folderPermissions, CertificateType contractWrapper) {
        super(file);
        this.context = context;
        this.folderPermissions = folderPermissions;
        this.contractWrapper = contractWrapper;
    }

    /**
     * The document of a file below a granted folder (the folder itself is the plain file), or null.
     */
    private DocumentFile findDocument() {
        String path = getAbsolutePath();
        for (String folder : folderPermissions.getFolderPermissions().keySet()) {
            if (!folder.startsWith("/") || !path.startsWith(folder + "/")) {
                continue;
            }
            Uri treeUri = contractWrapper.buildTreeDocumentUri(AUTHORITY, PRIMARY_VOLUME + folder.substring(folder.indexOf("Android")));
            if (context.checkCallingOrSelfUriPermission(treeUri, StorageAccessFrameworkFragment.PERMISSION_FLAGS) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            DocumentFile document = contractWrapper.fromTreeUri(context, treeUri);
            for (String name : path.substring(folder.length() + 1).split("/")) {
                if (document == null) {
                    break;
                }
                document = name.isEmpty() ? document : document.findFile(name);
            }
            return document;
        }
        return null;
    }

    @Override
    public boolean exists2() {
        return findDocument() != null || super.exists2();
    }

    @Override
    public boolean delete() {
        DocumentFile document = findDocument();
        return document != null ? document.delete() : super.delete();
    }

    @Override
    public FileWrapper[] listFiles(FilenameFilter filter) {
        DocumentFile document = findDocument();
        if (document == null) {
            return super.listFiles(filter);
        }
        List<FileWrapper> files = new ArrayList<>();
        for (DocumentFile child : document.listFiles()) {
            String name = child.getName();
            if (name != null && (filter == null || filter.accept(getFile(), name))) {
                files.add(new SharedStorageFile(context, new File(getFile(), name), folderPermissions, contractWrapper));
            }
        }
        return files.toArray(EMPTY);
    }
}
