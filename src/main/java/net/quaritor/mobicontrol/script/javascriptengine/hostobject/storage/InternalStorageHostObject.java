/*
 * Exposes internal storage figures to scripts. Total and available space come from an object
 * obtained from the InstanceProvider on each read. The data directory comes from the PathProvider
 * with its trailing separator cut off. Negative space values reach scripts as null.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

import app.agent2.InstanceProvider;

public class InternalStorageHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "internal";

    private final InstanceProvider memoryInfoFactory;
    private final PathProvider environment;

    @Inject
    public InternalStorageHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects,
                                     InstanceProvider memoryInfoFactory,
                                     PathProvider environment) {
        super(InternalStorageHostObject.JAVASCRIPT_CLASS_NAME, hostObjects);
        this.memoryInfoFactory = memoryInfoFactory;
        this.environment = environment;
    }

    /**
     * Same rule as in the external storage object: the last character is dropped unconditionally,
     * so "/data/" yields "/data" and an empty path throws.
     */
    private static String trimFileSeparator(String path) {
        // Drops the trailing path separator
        return path.substring(0, path.length() - 1);
    }

    @JavaScriptGetter
    public Long getTotalSpace() {
        long totalSpace = memoryInfoFactory.get().getTotalSpace();

        // A negative value maps to null, which is why the return type is boxed; zero and above
        // pass through unchanged, so 0 stays 0.
        return (totalSpace >= 0) ? totalSpace : null;
    }

    @JavaScriptGetter
    public Long getAvailableSpace() {
        long availableSpace = memoryInfoFactory.get().getAvailableSpace();
        return (availableSpace >= 0) ? availableSpace : null;
    }

    @JavaScriptGetter
    public String getDataDirectory() {
        return trimFileSeparator(environment.getDataDirectory());
    }
}
