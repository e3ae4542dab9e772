/*
 * Groups the script-side io namespace: the IoStatusCode enum is exposed as a property, and the
 * error, File and ZipFile prototypes are exposed as classes. The constructor only passes the
 * namespace name and the injected host-object providers to the base class.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;

public class IoHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "io";

    /**
     * Scripts compare against these values to read the status codes carried by the IoError objects
     * that file operations throw.
     */
    @JavaScriptProperty("IoStatusCode")
    public EnumClassHostObject<IoStatusCode> ioStatusCode = new EnumClassHostObject<>(IoStatusCode.class);

    @JavaScriptClass
    public IoErrorPrototypeHostObject ioErrorClass;

    @JavaScriptClass
    public FilePrototypeHostObject file;

    @JavaScriptClass
    public ZipFilePrototypeHostObject zipFile;

    @Inject
    public IoHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
