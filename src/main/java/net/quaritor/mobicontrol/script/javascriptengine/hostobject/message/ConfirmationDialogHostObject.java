/*
 * Script class ConfirmationDialog for button dialogs. All building and showing comes from the base
 * class. It only re-declares withCallback so scripts can call it and so the chained return type is
 * this class.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.MessageBoxParamsBuilder;

import jscallback.FunctionWrapper;
import jscallback.JavaScriptCallbackService;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

import app.messagebox.MessageBoxManager;

public class ConfirmationDialogHostObject extends BaseDialogHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "ConfirmationDialog";

    /**
     * Script-visible constructor that ends in the base's hidden constructor, which always throws.
     * Working instances come from the package constructor.
     */
    @JavaScriptConstructor(hidden = true)
    public ConfirmationDialogHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
    }

    ConfirmationDialogHostObject(
            final MessageBoxManager messageBoxManager,
            final MessageBoxParamsBuilder paramsBuilder,
            final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread,
            final JavaScriptMessageBoxListenerFactory javaScriptMessageBoxListenerFactory,
            final JsDialogIdManager jsDialogIdManager) {
        super(JAVASCRIPT_CLASS_NAME, messageBoxManager, paramsBuilder,
                javaScriptCallbackSupportForNonJavaScriptThread, javaScriptMessageBoxListenerFactory, jsDialogIdManager);
    }

    /**
     * Without this override, withCallback carries no script annotation and returns the base type.
     */
    @Override
    @JavaScriptFunction(minimumArguments = 1)
    public ConfirmationDialogHostObject withCallback(final FunctionWrapper callback) {
        super.withCallback(callback);
        return this;
    }
}
