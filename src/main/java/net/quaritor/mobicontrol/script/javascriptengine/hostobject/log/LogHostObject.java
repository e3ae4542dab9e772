/*
 * Gives scripts a "log" object whose four functions each pass one message string straight to the
 * log service at the matching level. No formatting or filtering happens here. Each function
 * declares a minimum of one argument for scripts.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.log;

import com.google.inject.Inject;
import com.google.inject.Provider;

import commands.LogService;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

public class LogHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "log";
    private final LogService logCommandHelper;

    /**
     * Constructor injected by Guice. Do not create this class directly.
     */
    @Inject
    public LogHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects, final LogService logCommandHelper) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.logCommandHelper = logCommandHelper;
    }

    /**
     * Logs debug message
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void debug(final String message) {
        // Forwards the message unchanged to the debug level.
        logCommandHelper.logDebug(message);
    }

    /**
     * Logs error message
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void error(final String message) {
        // Forwards the message unchanged to the error level.
        logCommandHelper.logError(message);
    }

    /**
     * Logs info message
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void info(final String message) {
        // Forwards the message unchanged to the info level.
        logCommandHelper.logInfo(message);
    }

    /**
     * Logs warn message
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void warn(final String message) {
        // The script-facing name is "warn", but it maps to the service's logWarning.
        logCommandHelper.logWarning(message);
    }
}
