/*
 * Builds locate results for three outcomes. A success result carries a LocationFix, while timeout
 * and error results carry none. Each result goes through the inherited init step before it is
 * returned.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import kotlin.jvm.functions.Function5;

import jscallback.CallbackResultFactory;

import runtime.ErrorDetails;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject;

import geofence.LocationFix;

public final class LocateResultHostObjectFactory extends CallbackResultFactory<LocateResultHostObject, LocationHostObject> {

    public LocateResultHostObject createCallbackResult(final LocationFix locationFix) {
        // A null error together with a false timeout flag marks this result as a success.
        final LocateResultHostObject locateResultHostObject = new LocateResultHostObject(false, locationFix, null);
        init(locateResultHostObject);
        return locateResultHostObject;
    }

    @Override
    public LocateResultHostObject createTimedOutResult(final LocationHostObject request) {
        // The request argument is not used; a timed-out result has neither a fix nor an error.
        final LocateResultHostObject locateResultHostObject = new LocateResultHostObject(true, null, null);
        init(locateResultHostObject);
        return locateResultHostObject;
    }

    public <E extends Enum<E>> LocateResultHostObject createErrorResult(final E statusCode,
                                                                        final String message,
                                                                        final ErrorDetails context,
                                                                        final Function5<? super E, ? super String, ? super String, ? super Integer, ? super String, ? extends ErrorHostObject> errorCreator) {
        // An error result is not timed out and has no fix. Its error comes from the base
        // createError, which combines the status code, message and context through errorCreator.
        final LocateResultHostObject locateResultHostObject = new LocateResultHostObject(false, null,
                createError(statusCode, message, context, errorCreator::invoke));
        init(locateResultHostObject);
        return locateResultHostObject;
    }
}
