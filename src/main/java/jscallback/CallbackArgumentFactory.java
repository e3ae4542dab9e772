package jscallback;

import java.util.List;

import kotlin.collections.CollectionsKt;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackArgumentHostObject;

public class CallbackArgumentFactory extends DynamicHostObjectFactory {
    /**
     * Each call builds a new host object, initialises its JavaScript API and returns it as a
     * one-element list.
     */
    public final <E extends Enum<E> & CallbackStatus> List<CallbackArgument> createCallbackArguments(E statusCode, boolean status) {
        CallbackArgumentHostObject callbackArgument = new CallbackArgumentHostObject(statusCode, status);
        initJavaScriptApi(callbackArgument);
        return CollectionsKt.listOf(callbackArgument);
    }

    /**
     * Same as above, except that the argument carries GenericStatus.TIMED_OUT instead of a boolean
     * status.
     */
    public final <E extends Enum<E> & CallbackStatus> List<CallbackArgument> createTimedOutCallbackArguments(E statusCode) {
        CallbackArgumentHostObject callbackArgument = new CallbackArgumentHostObject(statusCode, CallbackArgumentHostObject.GenericStatus.TIMED_OUT);
        initJavaScriptApi(callbackArgument);
        return CollectionsKt.listOf(callbackArgument);
    }
}
