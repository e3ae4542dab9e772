/*
 * Builds ZipResultHostObject instances for the three callback outcomes: success, timeout and
 * error. Each path constructs the result and then runs the inherited init step on it before
 * returning it, so every result handed out has gone through init.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import kotlin.jvm.functions.Function5;

import jscallback.CallbackResultFactory;

import runtime.ErrorDetails;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject;

public final class ZipResultHostObjectFactory extends CallbackResultFactory<ZipResultHostObject, ZipFileHostObject> {

    public ZipResultHostObject createCallbackResult(final ZipFileHostObject zipFileHostObject) {
        final ZipResultHostObject zipResultHostObject = new ZipResultHostObject(false, zipFileHostObject);
        // The same init call appears in every factory method; a result returned without it would
        // skip whatever setup the base factory applies.
        init(zipResultHostObject);
        return zipResultHostObject;
    }

    @Override
    public ZipResultHostObject createTimedOutResult(final ZipFileHostObject request) {
        // A timed-out result still carries the request's zip file and has no error.
        final ZipResultHostObject zipResultHostObject = new ZipResultHostObject(true, request);
        init(zipResultHostObject);
        return zipResultHostObject;
    }

    public <E extends Enum<E>> ZipResultHostObject createErrorResult(final ZipFileHostObject request,
                                                                     final E statusCode,
                                                                     final String message,
                                                                     final ErrorDetails context,
                                                                     final Function5<? super E, ? super String, ? super String, ? super Integer, ? super String, ? extends ErrorHostObject> errorCreator) {
        // An error result is not marked as timed out. The base createError builds the error from
        // the status code, message and context. It uses errorCreator, adapted by method reference,
        // whose five parameters are an enum code and four string or integer details.
        final ZipResultHostObject zipResultHostObject = new ZipResultHostObject(false, request,
                createError(statusCode, message, context, errorCreator::invoke));
        init(zipResultHostObject);
        return zipResultHostObject;
    }
}
