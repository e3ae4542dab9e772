package net.quaritor.mobicontrol.modalactivity;

import app.dialog.ModalDialogManager;

import com.google.common.base.Optional;

import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

import app.messagebox.listener.MessageBoxListener;

/**
 * Dialog whose result comes back from a ModalActivity. Callers either block in awaitResult or
 * receive the callback.
 */
public abstract class ModalDialog extends app.dialog.ModalDialog {

    public static final String MODAL_EXTRA = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.MODAL";
    protected static final String DISPLAY_LOGIN_PASSWORD_BOX_SUFFIX = ".DISPLAY_LOGIN_PASSWORD_BOX";

    /**
     * Registry of dialogs, so an intent can carry a dialog as a plain int index.
     */
    private static final List<ModalDialog> instances = new ArrayList<>();

    private final Object lock = new Object();
    private DialogResultType result;
    private Optional<MessageBoxListener> callback = Optional.absent();
    private boolean resultReceived = false;

    public ModalDialog(final ModalDialogManager dialogManager) {
        super(dialogManager);
    }

    public ModalDialog(final ModalDialogManager dialogManager, final MessageBoxListener callback) {
        super(dialogManager);
        this.callback = Optional.of(callback);
    }

    /**
     * Register a dialog instance in the static instance list.
     *
     * @param dialog
     *            The dialog that is registered.
     * @return The index of the registered dialog.
     */
    static synchronized int register(final ModalDialog dialog) {
        // Returns the dialog's existing index if it is already registered. Otherwise it reuses the
        // first null slot or appends. For [a, null, b], registering c returns 1.
        int avail = -1;
        for (int i = 0; i < instances.size(); i++) {
            ModalDialog d = instances.get(i);
            if (d == dialog) {
                return i;
            } else if (avail < 0 && d == null) {
                avail = i;
            }
        }

        if (avail < 0) {
            instances.add(dialog);
            avail = instances.size() - 1;
        } else {
            instances.set(avail, dialog);
        }

        return avail;
    }

    /**
     * Get a registered dialog instance based on list index.
     *
     * @param index
     *            The index of the list where the dialog is stored.
     * @return The dialog object at the given index.
     */
    static synchronized ModalDialog getInstance(final int index) {
        // An index out of range, including -1 for a missing extra, gives null.
        if (index < 0 || index >= instances.size()) {
            return null;
        }

        return instances.get(index);
    }

    private static synchronized void unregister(final ModalDialog dialog) {
        int index = instances.indexOf(dialog);
        if (index >= 0) {
            instances.set(index, null);
        }
    }

    @Override
    protected void close() {
        // Closing goes only through deliverResult. Calling close directly fails.
        throw new IllegalStateException("This should never be called.");
    }

    @Override
    protected void display() {
        synchronized (lock) {
            // Showing the dialog again clears the result of an earlier showing.
            resultReceived = false;
        }
    }

    public void deliverResult(final DialogResultType resultType,
                              final String textPromptResponse) {
        // Closes and unregisters before waiters are woken and before the callback runs.
        super.close();
        unregister(this);
        synchronized (lock) {
            result = resultType;
            resultReceived = true;

            // Wake thread waiting for result
            lock.notifyAll();
        }

        // Call callback
        if (callback.isPresent()) {
            // The callback runs on the delivering thread, outside the lock.
            callback.get().processResult(resultType, textPromptResponse);
        }
    }

    /**
     * Wait for the user's response to this dialog.
     *
     *
     * @param timeout
     *            The timeout to wait for a response.
     * @return The user's response.
     * @throws InterruptedException
     *             If a timeout occurs waiting for a response from the user.
     */
    public DialogResultType awaitResult(long timeout)
            throws InterruptedException {

        Preconditions2.checkArgument(timeout > 0, "timeout must be greater than 0");

        // The loop recomputes the time left after each wake. With a timeout of 5000, a wake at
        // 2000 with no result waits up to 3000 more.
        long endTime = System.currentTimeMillis() + timeout;

        synchronized (lock) {
            while (!resultReceived && timeout > 0) {
                lock.wait(timeout);
                if (!resultReceived) {
                    timeout = endTime - System.currentTimeMillis();
                }
            }

            if (!resultReceived) {
                // A timeout is reported as InterruptedException, with no separate type.
                throw new InterruptedException(
                        "Timeout waiting for dialog result");
            }
            return result;
        }
    }

}
