/*
 * Abstract prototype base for file-related JavaScript classes. It extends the class-prototype
 * behavior with three services: a FileStoreApi, a FileOperationsApi and a CertificateStorage,
 * which subclasses reach through final getters.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import com.google.inject.Provider;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import util.CertificateStorage;

import java.util.Map;

/**
 * Base class for host objects that are used as prototype for JavaScript file native objects.
 *
 * @param <T> class host object
 */
public abstract class BaseFilePrototypeHostObject<T extends BaseClassHostObject> extends BaseClassPrototypeHostObject<T> {

    private final FileStoreApi fileSystem;
    private final FileOperationsApi fileCreator;
    private final CertificateStorage fileCopier;

    /**
     * The three services are stored exactly as given, without null checks, and cannot be replaced
     * afterwards because the fields are final.
     */
    public BaseFilePrototypeHostObject(final Class<T> classHostObjectClass, final String className,
                                       final Map<String, Provider<BaseInjectableHostObject>> hostObjects,
                                       final FileStoreApi fileSystem, final FileOperationsApi fileCreator,
                                       final CertificateStorage fileCopier) {
        super(classHostObjectClass, className, hostObjects);

        this.fileSystem = fileSystem;
        this.fileCreator = fileCreator;
        this.fileCopier = fileCopier;
    }

    public final CertificateStorage getFileCopier() {
        return fileCopier;
    }

    public final FileOperationsApi getFileCreator() {
        return fileCreator;
    }

    public final FileStoreApi getFileSystem() {
        return fileSystem;
    }
}
