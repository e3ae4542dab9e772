/*
 * Receives a dialog's outcome and schedules the registered script callback with a result object.
 * processResult chooses the result class by params.isCancelable(). Cancelable params get a
 * TextPromptDialogResultHostObject that carries the input text, and all others get a
 * ConfirmationDialogResultHostObject, which drops the text. The result is initialized against the
 * callback's scope before scheduling.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.MessageBoxParams;

import jscallback.JavaScriptCallback;
import jscallback.JavaScriptCallbackService;

import app.messagebox.listener.MessageBoxListener;

public class JavaScriptMessageBoxListener implements MessageBoxListener {
    private final JavaScriptCallback callback;
    private final MessageBoxParams params;
    private final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread;
    private final int id;

    public JavaScriptMessageBoxListener(final JavaScriptCallback callback, final MessageBoxParams params,
                                        final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread, final int id) {
        this.callback = callback;
        this.params = params;
        this.javaScriptCallbackSupportForNonJavaScriptThread = javaScriptCallbackSupportForNonJavaScriptThread;
        this.id = id;
    }

    @Override
    public void processResult(final DialogResultType resultType, final String inputText) {
        final BaseDialogResultHostObject dialogResultHostObject;

        // The cancelable flag alone decides whether the input text reaches the script.
        if (params.isCancelable()) {
            dialogResultHostObject = new TextPromptDialogResultHostObject(resultType, params, id, inputText);
        } else {
            dialogResultHostObject = new ConfirmationDialogResultHostObject(resultType, params, id);
        }
        // Initializes the result in the callback's own scope before handing it over.
        dialogResultHostObject.initJavaScriptApi(callback.getScope());
        javaScriptCallbackSupportForNonJavaScriptThread.scheduleRegisteredCallback(callback, dialogResultHostObject);
    }
}
