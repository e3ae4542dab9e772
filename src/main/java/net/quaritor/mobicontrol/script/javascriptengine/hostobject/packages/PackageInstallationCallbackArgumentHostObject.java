package net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackArgumentHostObject;

/**
 * The argument of a script's package install callback: the status code and the package's name.
 */
public class PackageInstallationCallbackArgumentHostObject extends CallbackArgumentHostObject<PackageInstallationStatusCode> {

    @JavaScriptProperty
    public final String packageName;

    public PackageInstallationCallbackArgumentHostObject(final PackageInstallationStatusCode statusCode,
                                                         final GenericStatus genericStatus,
                                                         final String packageName) {
        super(statusCode, genericStatus);
        this.packageName = packageName;
    }
}
