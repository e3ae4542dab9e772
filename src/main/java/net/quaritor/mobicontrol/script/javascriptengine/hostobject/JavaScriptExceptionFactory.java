package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.MobiControlJavaScriptException;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * A factory that creates {@link MobiControlJavaScriptException}s backed by an {@link ErrorHostObject}.
 */
public class JavaScriptExceptionFactory {

    /**
     * Fixed at construction. Every error built through createMobiControlException is initialised
     * against this scope.
     */
    private final Scriptable mobicontrolScope;

    /**
     * Creates a {@link JavaScriptExceptionFactory} with access to the API.
     *
     * @param mobicontrolScope the script scope containing the "mobicontrol" API object.
     */
    public JavaScriptExceptionFactory(final Scriptable mobicontrolScope) {
        this.mobicontrolScope = mobicontrolScope;
    }

    /**
     * Helper that returns a native javascript exception which carries the provided enum
     * value associated with it.
     *
     * @param status  the enum value attached to the ErrorHostObject
     * @param message the error message for the javascript Error.
     * @param mobicontrolScope the script scope containing the "mobicontrol" API object.
     * @param creator a creator for building the {@link ErrorHostObject} which will be initialized
     * @param <E> the enum type of the status
     * @return the created exception
     */
    public static <E extends Enum<E>> MobiControlJavaScriptException createException(E status,
            String message,
            final Scriptable mobicontrolScope,
            final StatusedErrorHostObjectCreator<E> creator) {
        // Captures status in a lambda so the status-aware creator fits the plain four-argument
        // creator. The status travels only through the creator.
        return createException(message, mobicontrolScope, (msg, sourceName, lineNumber, stackTrace) -> creator.create(status, msg, sourceName, lineNumber, stackTrace));
    }

    /**
     * Returns a native javascript exception with the specified String message
     *
     * @param message the error message for the error.
     * @return the created exception
     */
    public MobiControlJavaScriptException createMobiControlException(final String message) {
        // ErrorHostObject::new fits because its constructor takes the same message, source name,
        // line number and stack trace as ErrorHostObjectCreator.create.
        return createException(message, mobicontrolScope, ErrorHostObject::new);
    }

    /**
     * Creates an instance of {@link MobiControlJavaScriptException} based on a message and ability to create and initialize a {@link ErrorHostObject}
     *
     * @param message the error message for the error.
     * @param scope the script scope which will be used to initialize the javascript host object
     * @param creator a factory function which receives the message, source name, line number and script stack trace and creates a {@link ErrorHostObject}
     * @return the created {@link MobiControlJavaScriptException}
     */
    private static MobiControlJavaScriptException createException(final String message,
            final Scriptable scope,
            final ErrorHostObjectCreator creator) {
        // Rhino builds this error only to read the current script's source name, line number and
        // script stack trace. It is never thrown, so the "SyntaxError" type never reaches the
        // script.
        final RhinoException e = ScriptRuntime.constructError("SyntaxError", message);
        final ErrorHostObject error = creator.create(message, e.sourceName(), e.lineNumber(), e.getScriptStackTrace());
        // Connects the error to the scope before it is wrapped, so the exception carries an
        // initialised host object.
        error.initJavaScriptApi(scope);

        return new MobiControlJavaScriptException(error);
    }

    /**
     * An interface for construction of an {@link ErrorHostObject} which will be passed as an error
     */
    @FunctionalInterface
    private interface ErrorHostObjectCreator {

        /**
         * Creates an {@link ErrorHostObject} which will be used for an {@link MobiControlJavaScriptException}
         *
         * @param msg the error message for the error.
         * @param sourceName the source name of the error
         * @param lineNumber the line number of the error
         * @param stackTrace stack trace of the error
         * @return the created error host object
         */
        ErrorHostObject create(String msg, String sourceName, int lineNumber, String stackTrace);
    }


    /**
     * An interface for construction of an {@link ErrorHostObject} which will be passed as an error and
     * a status will be attached to that error.
     *
     * @param <E> the enum type of the status.
     */
    @FunctionalInterface
    public interface StatusedErrorHostObjectCreator<E extends Enum<E>> {

        /**
         * Creates an {@link ErrorHostObject} which will be used for an {@link MobiControlJavaScriptException}
         *
         * @param status an enum value
         * @param msg the error message for the error.
         * @param sourceName the source name of the error
         * @param lineNumber the line number of the error
         * @param stackTrace stack trace of the error
         * @return the created error host object
         */
        ErrorHostObject create(E status, String msg, String sourceName, int lineNumber, String stackTrace);
    }
}
