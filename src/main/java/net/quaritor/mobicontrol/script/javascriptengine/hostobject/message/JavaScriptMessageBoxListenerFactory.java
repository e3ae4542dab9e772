/*
 * Injectable factory that puts the callback service into each JavaScriptMessageBoxListener.
 * Callers only supply the registered callback, the built params and the script dialog id, and each
 * call returns a new listener.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.MessageBoxParams;

import com.google.inject.Inject;

import jscallback.JavaScriptCallbackService;
import jscallback.JavaScriptCallback;

import app.messagebox.listener.MessageBoxListener;

class JavaScriptMessageBoxListenerFactory {
    private final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread;

    @Inject
    JavaScriptMessageBoxListenerFactory(final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread) {
        this.javaScriptCallbackSupportForNonJavaScriptThread = javaScriptCallbackSupportForNonJavaScriptThread;
    }

    public MessageBoxListener createListenerForCallback(final JavaScriptCallback scriptCallback, final MessageBoxParams params, int jsId) {
        return new JavaScriptMessageBoxListener(scriptCallback, params, javaScriptCallbackSupportForNonJavaScriptThread, jsId);
    }
}
