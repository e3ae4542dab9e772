/*
 * Injected factory that wraps a File as a SharedStorageFile, together with the Android Context,
 * folder permission provider and CertificateType given at construction.
 */
package app.util2;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

import app.storage2.FileInfoFactory;

public final class SharedFolderFileFactory extends FileInfoFactory {

    private final Context context;
    private final FolderPermissionProvider folderMapManager;
    private final CertificateType contractWrapper;

    @Inject
    public SharedFolderFileFactory(Context context, FolderPermissionProvider androidSharedFolderMapManager,
                                   CertificateType documentsContractWrapper) {
        this.context = context;
        this.folderMapManager = androidSharedFolderMapManager;
        this.contractWrapper = documentsContractWrapper;
    }


    @Override
    public FileWrapper wrap(final File file) {

        return new SharedStorageFile(context, file, folderMapManager, contractWrapper);


    }
}
