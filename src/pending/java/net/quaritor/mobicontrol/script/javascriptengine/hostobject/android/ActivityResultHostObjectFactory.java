/*
 * Builds ActivityResultHostObject instances for the three outcomes of an activity request: a
 * success carrying the result intent, an error carrying a status and message, and a timeout. Each
 * instance passes through the inherited init before it is returned. All three keep the request
 * intent so the script can see which request the result answers.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import kotlin.jvm.functions.Function5;

import jscallback.CallbackResultFactory;

import runtime.ErrorDetails;

import net.quaritor.mobicontrol.appcontrol.IntentWrapper;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject;

public final class ActivityResultHostObjectFactory
        extends CallbackResultFactory<ActivityResultHostObject, IntentWrapper> {

    public final <E extends Enum<E>> ActivityResultHostObject createErrorResult(
            final IntentWrapper requestIntent,
            final E statusCode,
            final String message,
            final ErrorDetails context,
            final Function5<? super E, ? super String, ? super String, ? super Integer, ? super String, ? extends ErrorHostObject> errorCreator) {
        // The error comes from createError, given a lambda that adapts the Kotlin Function5
        // errorCreator; the result intent is null and the boolean argument is false.
        ActivityResultHostObject activityResultHostObject = new ActivityResultHostObject(null, requestIntent, createError(statusCode, message, context,
                (errorStatus, errorMessage, source, activityResultCode, errorIntentData) -> errorCreator.invoke(errorStatus, errorMessage, source,
                        activityResultCode, errorIntentData)), false, 8, null);
        init(activityResultHostObject);
        return activityResultHostObject;
    }

    public final ActivityResultHostObject createSuccessResult(IntentWrapper activityResult, IntentWrapper requestIntent) {
        // A success carries the result intent and passes null for the error.
        ActivityResultHostObject activityResultHostObject = new ActivityResultHostObject(activityResult, requestIntent,
                null, false, 8, null);
        init(activityResultHostObject);
        return activityResultHostObject;
    }

    @Override
    public ActivityResultHostObject createTimedOutResult(IntentWrapper request) {
        // Only this method passes true as the boolean argument; both the result intent and the
        // error are null.
        ActivityResultHostObject activityResultHostObject = new ActivityResultHostObject(null, request, null, true,
                4, null);
        init(activityResultHostObject);
        return activityResultHostObject;
    }
}
