/*
 * Exposes four external storage paths to scripts as read-only getters, each asking the injected
 * PathProvider again on every read. The root directory comes back as a string with its last
 * character removed. The data, downloads and documents directories are returned as absolute paths
 * without trimming.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

public class ExternalStorageHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "external";

    private final PathProvider environment;

    @Inject
    public ExternalStorageHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects,
                                     PathProvider environment) {
        super(ExternalStorageHostObject.JAVASCRIPT_CLASS_NAME, hostObjects);
        this.environment = environment;
    }

    /**
     * Removes the final character whatever it is, so the input must end with a separator:
     * "/sdcard/" becomes "/sdcard", and an empty string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static String trimFileSeparator(String path) {
        // Drops the trailing path separator
        return path.substring(0, path.length() - 1);
    }

    @JavaScriptGetter
    public String getRootDirectory() {
        return trimFileSeparator(environment.getSdcardRoot());
    }

    @JavaScriptGetter(value = "dataDirectory")
    public String getDataDirectory() {
        return environment.getExternalFilesDirectory().getAbsolutePath();
    }

    @JavaScriptGetter(value = "downloadsDirectory")
    public String getDownloadsDirectory() {
        return environment.getDownloadsDirectory().getAbsolutePath();
    }

    @JavaScriptGetter(value = "documentsDirectory")
    public String getDocumentsDirectory() {
        return environment.getDocumentsDirectory().getAbsolutePath();
    }
}
