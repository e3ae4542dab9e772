/*
 * Defines the script error type MdmConfigurationError, which carries a configuration status code
 * along with the message, file name, line number and stack that the statused-error base receives.
 * The hidden no-argument constructor passes nothing to the base. The public Companion holds no
 * members.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.mdm;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

public final class ConfigurationErrorHostObject extends StatusedErrorHostObject<ConfigurationStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "MdmConfigurationError";
    public static final Companion Companion = new Companion();

    @JavaScriptConstructor(hidden = true)
    public ConfigurationErrorHostObject() {
    }

    /**
     * Registers the instance under the MdmConfigurationError script name together with its status
     * code and error details.
     */
    public ConfigurationErrorHostObject(final ConfigurationStatusCode statusCode, final String message, final String fileName, final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
