/*
 * Builds a text-prompt dialog on top of the shared dialog base class, adding a default-text
 * setting and a callback setter that keeps the TextPromptDialog type so script can chain calls.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.MessageBoxParamsBuilder;

import jscallback.JavaScriptCallbackService;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

import app.messagebox.MessageBoxManager;

import jscallback.FunctionWrapper;

public class TextPromptDialogHostObject extends BaseDialogHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "TextPromptDialog";

    TextPromptDialogHostObject(MessageBoxManager messageBoxManager, MessageBoxParamsBuilder paramsBuilder, JavaScriptCallbackService callbackService,
                               JavaScriptMessageBoxListenerFactory listenerFactory, JsDialogIdManager jsDialogIdManager) {
        // Package-private, so script cannot reach it; after the base class is set up it marks the
        // dialog cancelable on the params builder, before any with-call runs.
        super(JAVASCRIPT_CLASS_NAME, messageBoxManager, paramsBuilder, callbackService, listenerFactory, jsDialogIdManager);
        paramsBuilder.setCancelable(true);
    }

    @JavaScriptConstructor(hidden = true)
    public TextPromptDialogHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public TextPromptDialogHostObject withDefaultText(String defaultText) {
        // The default text is written into the builder's details slot rather than a field of its
        // own.
        getParamsBuilder().setDetails(defaultText);
        return this;
    }

    @JavaScriptFunction(minimumArguments = 1)
    @Override
    public TextPromptDialogHostObject withCallback(FunctionWrapper callbackFunction) {
        // Storage of the callback is left to the base class; returning this narrowed type lets
        // script keep chaining text-prompt calls.
        super.withCallback(callbackFunction);
        return this;
    }
}
