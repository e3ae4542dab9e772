/*
 * Exposes operating-system details and system-update installation to scripts as the host object
 * registered under "os". Its read-only getters forward to the injected BuildInformation.
 * installSystemUpdate hands a script file's path to SystemUpdateManager and turns the integer
 * status it returns into a script-visible error. The status enum is published as a property, so
 * scripts can compare the code carried by a raised error.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.os;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.util2.BuildInformation;

import java.util.Map;

import net.quaritor.mobicontrol.admin.SystemUpdateManager;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.io.FileHostObject;

public class OsHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "os";

    private final BuildInformation buildInformation;

    private final SystemUpdateManager systemUpdateManager;

    /**
     * Published to scripts as SystemUpdateErrorStatusCode; these are the same constants
     * installSystemUpdate passes when it raises an error, so script code can match against them.
     */
    @JavaScriptProperty("SystemUpdateErrorStatusCode") public EnumClassHostObject<SystemUpdateErrorStatusCode>
            systemUpdateErrorStatusCode = new EnumClassHostObject<>(SystemUpdateErrorStatusCode.class);

    @JavaScriptClass public SystemUpdateErrorPrototypeHostObject systemUpdateErrorClass;

    @Inject
    public OsHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> targetRegistry,
                        BuildInformation buildInformation, SystemUpdateManager systemUpdateManager) {
        // JAVASCRIPT_CLASS_NAME is the name the base class is given for this object;
        // targetRegistry is the injected map of providers for the other injectable host objects,
        // keyed by string.
        super(JAVASCRIPT_CLASS_NAME, targetRegistry);
        this.buildInformation = buildInformation;
        this.systemUpdateManager = systemUpdateManager;
    }

    @JavaScriptGetter public int getApiLevel() {
        return buildInformation.getApiLevel();
    }

    @JavaScriptGetter("buildNumber") public String getBuildNumber() {
        return buildInformation.getCpuAbi();
    }

    @JavaScriptGetter public String getVersion() {
        return buildInformation.getOsVersion();
    }

    /**
     * minimumArguments = 1 means a script must pass the update file; only its path name reaches
     * SystemUpdateManager.
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void installSystemUpdate(FileHostObject fileHostObject) {
        int status = systemUpdateManager.installSystemUpdate(fileHostObject.getPathName());
        // Each status from 0 to 5 picks a SystemUpdateErrorStatusCode and message for
        // throwSystemUpdateError, e.g. 4 becomes FILE_NOT_FOUND with "The update file doesn't
        // exist."; any other value, including a negative one, ends in IllegalArgumentException.
        switch (status) {
            case 0:
                throwSystemUpdateError(SystemUpdateErrorStatusCode.NOT_SUPPORTED, "Install system update is not supported.");
                break;
            case 1:
                throwSystemUpdateError(SystemUpdateErrorStatusCode.UNKNOWN, "No specific failure reason.");
                break;
            case 2:
                throwSystemUpdateError(SystemUpdateErrorStatusCode.INCORRECT_OS_VERSION, "The update file is intended for different OS version.");
                break;
            case 3:
                throwSystemUpdateError(SystemUpdateErrorStatusCode.FILE_INVALID, "The update file being wrong; e.g. payloads are mismatched, or the" +
                        " wrong compression method is used.");
                break;
            case 4:
                throwSystemUpdateError(SystemUpdateErrorStatusCode.FILE_NOT_FOUND, "The update file doesn't exist.");
                break;
            case 5:
                throwSystemUpdateError(SystemUpdateErrorStatusCode.BATTERY_LOW, "The battery is too low to apply an update.");
                break;
            default:
                throw new IllegalArgumentException("installSystemUpdate returns not a valid error code.");
        }
    }

    private void throwSystemUpdateError(SystemUpdateErrorStatusCode statusCode, String message) {
        // Delegates to the base class's throwMobiControlError, with this object as the scope and
        // SystemUpdateErrorHostObject::new as the factory that builds the error object from the
        // code and message.
        throwMobiControlError(statusCode, message, this, SystemUpdateErrorHostObject::new);
    }
}
