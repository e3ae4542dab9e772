/*
 * Prototype for the script-side ZipFile class, built by Guice. The file store, file operations and
 * copier go to the shared file prototype base, and the zip wrapper factory and callback support
 * are kept here for instances to fetch through the two getters. The constructor ties the callback
 * support to this prototype as its parent scope, so it is bound before any getter can hand it out.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import com.google.inject.Inject;
import com.google.inject.Provider;

import util.CertificateStorage;

import java.util.Map;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;

import zip.ZipFileWrapperFactory;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseFilePrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

public final class ZipFilePrototypeHostObject extends BaseFilePrototypeHostObject<ZipFileHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "ZipFile";

    private final ZipFileWrapperFactory zipFileWrapperFactory;
    private final ZipFileCallbackSupport zipFileCallbackSupport;

    @Inject
    public ZipFilePrototypeHostObject(
            @HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects,
            final ZipFileWrapperFactory zipFileWrapperFactory,
            final FileStoreApi fileSystem,
            final FileOperationsApi fileCreator,
            final CertificateStorage fileCopier,
            final ZipFileCallbackSupport zipFileCallbackSupport) {
        super(ZipFileHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects, fileSystem, fileCreator, fileCopier);

        this.zipFileWrapperFactory = zipFileWrapperFactory;
        this.zipFileCallbackSupport = zipFileCallbackSupport;

        // Runs in the constructor, so the callback support has this prototype as its scope from
        // the moment the prototype exists.
        zipFileCallbackSupport.setParentScope(this);
    }

    public ZipFileCallbackSupport getZipFileCallbackSupport() {
        return zipFileCallbackSupport;
    }

    public ZipFileWrapperFactory getZipFileWrapperFactory() {
        return zipFileWrapperFactory;
    }


}
