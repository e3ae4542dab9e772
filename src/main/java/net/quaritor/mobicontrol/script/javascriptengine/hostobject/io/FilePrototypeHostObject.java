package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import app.storage2.UriCopier;
import util.CertificateStorage;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseFilePrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype for script File objects: holds the file services the File methods use, and the copier
 * that writes a URI's content into a file.
 */
public final class FilePrototypeHostObject extends BaseFilePrototypeHostObject<FileHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "File";

    private final UriCopier fileContentUriManager;

    @Inject
    public FilePrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects,
                                   final FileStoreApi fileSystem,
                                   final FileOperationsApi fileCreator,
                                   final CertificateStorage fileCopier,
                                   final UriCopier fileContentUriManager) {
        super(FileHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects, fileSystem, fileCreator, fileCopier);
        this.fileContentUriManager = fileContentUriManager;
    }

    public UriCopier getFileContentUriManager() {
        return fileContentUriManager;
    }
}
