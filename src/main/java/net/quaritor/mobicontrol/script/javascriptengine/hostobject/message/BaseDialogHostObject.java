/*
 * Fluent base for script dialogs: each with* method changes a MessageBoxParamsBuilder and returns
 * this, so scripts can chain calls, and show builds the params and sends the box. If a callback
 * was given, show registers it with the callback service and sends the box with a listener that
 * delivers the result. Without a callback, it uses sendMessageBoxIfUnlocked and no listener. Every
 * show takes a new script-side id from the id manager, records its translation to the manager's
 * dialog id, and returns the script id.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import app.dialog.ButtonSet;
import app.dialog.IconType;
import app.dialog.MessageBoxParams;
import app.dialog.MessageBoxParamsBuilder;

import com.google.common.base.Objects;

import commands.DsMessageType;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jscallback.FunctionWrapper;
import jscallback.JavaScriptCallbackService;
import jscallback.JavaScriptCallback;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

import app.messagebox.MessageBoxManager;

import app.messagebox.listener.MessageBoxListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseDialogHostObject extends BaseClassHostObject {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseDialogHostObject.class);

    /**
     * Capacity hint for the choices list, matching the three button arguments of withButtons.
     */
    private static final int MAX_NUMBER_OF_BUTTON_LABELS = 3;

    private final MessageBoxParamsBuilder paramsBuilder;

    /**
     * Set to true only by withCallback and never reset, so every later show on this object uses
     * the callback path.
     */
    private boolean hasCallback;

    private FunctionWrapper javaScriptCallback;

    private final MessageBoxManager messageBoxManager;

    /**
     * Registers the script callback during show and is also what the created listener later uses.
     */
    private final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread;
    private final JavaScriptMessageBoxListenerFactory javaScriptMessageBoxListenerFactory;
    /**
     * Creates script-side dialog ids and stores their mapping to the message box manager's dialog
     * ids.
     */
    private final JsDialogIdManager jsDialogIdManager;

    BaseDialogHostObject(
            final String javascriptClassName,
            final MessageBoxManager messageBoxManager,
            final MessageBoxParamsBuilder paramsBuilder,
            final JavaScriptCallbackService javaScriptCallbackSupportForNonJavaScriptThread,
            final JavaScriptMessageBoxListenerFactory javaScriptMessageBoxListenerFactory,
            final JsDialogIdManager jsDialogIdManager) {
        super(javascriptClassName);
        this.messageBoxManager = messageBoxManager;
        this.paramsBuilder = paramsBuilder;
        this.javaScriptCallbackSupportForNonJavaScriptThread = javaScriptCallbackSupportForNonJavaScriptThread;
        this.javaScriptMessageBoxListenerFactory = javaScriptMessageBoxListenerFactory;
        this.jsDialogIdManager = jsDialogIdManager;
    }

    /**
     * Backs the hidden script constructors of subclasses. It always throws after the base call, so
     * an object built this way never gets its collaborators.
     */
    BaseDialogHostObject(final String javascriptClassName) {
        super(javascriptClassName);
        throw new IllegalStateException("This hidden constructor should never be called");
    }

    /**
     * Only the exact string "undefined" counts as a missing button argument. Any other value,
     * including an empty string, counts as present.
     */
    private static boolean isValidInput(final String inputText) {
        return !"undefined".equals(inputText);
    }

    /**
     * For each choice that StringUtils.isEmpty reports as empty, calls throwMobiControlError with
     * a message naming that index.
     */
    private void throwIfEmpty(final String... choices) {
        for (int i = 0; i < choices.length; i++) {
            if (StringUtils.isEmpty(choices[i])) {
                throwMobiControlError("Button at index " + i + " should not be empty.");
            }
        }
    }

    /**
     * Compares only the builder and the callback, so two dialogs of different subclasses can be
     * equal. hasCallback and the managers are ignored.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseDialogHostObject)) {
            return false;
        }

        final BaseDialogHostObject that = (BaseDialogHostObject) o;

        return Objects.equal(this.getParamsBuilder(), that.getParamsBuilder()) &&
                Objects.equal(this.javaScriptCallback, that.javaScriptCallback);
    }

    MessageBoxParamsBuilder getParamsBuilder() {
        return paramsBuilder;
    }

    /**
     * Hashes the same two fields that equals compares, so equal dialogs get equal hashes.
     */
    @Override
    public final int hashCode() {
        return Objects.hashCode(getParamsBuilder(), javaScriptCallback);
    }

    @JavaScriptFunction
    public int show() {
        // The script id is taken before the box is sent, so it can go into the listener and come
        // back with the result.
        int jsId = jsDialogIdManager.generateJsId();
        final MessageBoxParams params = paramsBuilder.build();
        String dialogId;
        if (hasCallback) {
            final JavaScriptCallback scriptCallback = javaScriptCallbackSupportForNonJavaScriptThread.
                    registerCallback(javaScriptCallback, Long.MAX_VALUE);
            // The listener gets the same params and script id, so the result object can report
            // button details and the matching dialog id.
            final MessageBoxListener dialogListener = javaScriptMessageBoxListenerFactory.createListenerForCallback(scriptCallback, params, jsId);
            dialogId = messageBoxManager.sendMessageBox(params, dialogListener);
        } else {
            dialogId = messageBoxManager.sendMessageBoxIfUnlocked(params);
        }

        LOGGER.debug("Store javascript id  to dialog id mapping: {} -> {}", jsId, dialogId);
        // The mapping is stored for both branches, whichever dialog id the manager returned.
        jsDialogIdManager.addJsIdTranslation(jsId, dialogId);

        return jsId;
    }

    /**
     * Add the buttons to the {@link MessageBoxParams}.
     *
     * @param leftButton   text for the left button
     * @param middleButton text for the middle button
     * @param rightButton  text for the right button
     * @return {@code this}
     */
    @JavaScriptFunction(minimumArguments = 1)
    public BaseDialogHostObject withButtons(final String leftButton, final String middleButton, final String rightButton) {
        final List<String> choices = new ArrayList<>(MAX_NUMBER_OF_BUTTON_LABELS);

        // All three arguments are checked before any filtering. For example, ("A", "", "B") fails
        // at index 1, while ("A", "undefined", "B") passes and yields ["A", "B"].
        throwIfEmpty(leftButton, middleButton, rightButton);

        // The left label is always added, even if it is "undefined".
        choices.add(leftButton);
        if (isValidInput(middleButton)) {
            choices.add(middleButton);
        }

        if (isValidInput(rightButton)) {
            choices.add(rightButton);
        }

        // CUSTOM makes the result object index into these choices instead of using a preset button
        // set.
        paramsBuilder.setButtons(ButtonSet.CUSTOM).setChoices(choices);

        return this;
    }

    /**
     * Add the callback to the dialog.
     *
     * @param callback the function to call with the dialog result
     * @return {@code this}
     */
    public BaseDialogHostObject withCallback(final FunctionWrapper callback) {
        // Only stored here; show reads it and registers it when the box is sent.
        this.javaScriptCallback = callback;
        hasCallback = true;
        return this;
    }

    /**
     * Marks this dialog as an 'error' dialog.
     *
     * @return {@code this}
     */
    @JavaScriptFunction
    public BaseDialogHostObject withErrorIcon() {
        paramsBuilder.setIcon(IconType.ERROR);
        return this;
    }

    /**
     * Marks this dialog as an 'information' dialog.
     *
     * @return {@code this}
     */
    @JavaScriptFunction
    public BaseDialogHostObject withInfoIcon() {
        paramsBuilder.setIcon(IconType.INFORMATION);
        return this;
    }

    /**
     * Marks this dialog as notification.
     *
     * @return {@code this}
     */
    @JavaScriptFunction
    public BaseDialogHostObject withNotification() {
        paramsBuilder.setMessageType(DsMessageType.URGENT);
        return this;
    }

    /**
     * Marks this dialog as a 'question' dialog.
     *
     * @return {@code this}
     */
    @JavaScriptFunction
    public BaseDialogHostObject withQuestionIcon() {
        paramsBuilder.setIcon(IconType.QUESTION);
        return this;
    }

    /**
     * Add the timeout to the dialog.
     *
     * @param timeout time to show the dialog; ignored unless positive
     * @return {@code this}
     */
    @JavaScriptFunction(minimumArguments = 1)
    public BaseDialogHostObject withTimer(final int timeout) {
        // Zero or negative values leave any earlier timeout on the builder unchanged.
        if (timeout > 0) {
            paramsBuilder.setTimeout(timeout);
        }

        return this;
    }

    /**
     * Add the title to the dialog.
     *
     * @param title the title of the dialog
     * @return {@code this}
     */
    @JavaScriptFunction(minimumArguments = 1)
    public BaseDialogHostObject withTitle(final String title) {
        // The title is passed to the builder unchanged.
        paramsBuilder.setTitle(title);
        return this;
    }

    /**
     * Marks this dialog as a 'warning' dialog.
     *
     * @return {@code this}
     */
    @JavaScriptFunction
    public BaseDialogHostObject withWarnIcon() {
        paramsBuilder.setIcon(IconType.EXCLAMATION);
        return this;
    }
}
