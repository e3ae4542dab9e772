package net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptNamespace;

/**
 * The "storage" namespace of scripts: the internal and the external storage, each a namespace of
 * its own (storage.internal, storage.external).
 */
public class StorageHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "storage";

    @JavaScriptNamespace
    public InternalStorageHostObject internal;

    @JavaScriptNamespace
    public ExternalStorageHostObject external;

    @Inject
    public StorageHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
