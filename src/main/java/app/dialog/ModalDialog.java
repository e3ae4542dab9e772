package app.dialog;

/**
 * The manager owns the lifecycle: enqueue adds to its queue, and close() lets it show the next
 * dialog.
 */
public abstract class ModalDialog {
    private final ModalDialogManager manager;
    /**
     * Null until setDialogId; dismissal messages match dialogs against it.
     */
    private String dialogId;
    /**
     * Set by the manager on dismissal; close() does not set it.
     */
    private boolean closed;

    protected ModalDialog(ModalDialogManager manager) {
        this.manager = manager;
    }

    protected String getDialogId() {
        return dialogId;
    }

    protected abstract void display();

    /**
     * Only valid on the current dialog; the manager throws otherwise.
     */
    protected void close() {
        manager.onDialogClosed(this);
    }

    public boolean isCurrent() {
        return manager.isCurrent(this);
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isQueued() {
        return manager.isQueued(this);
    }

    protected void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Enqueues the dialog to be displayed by the manager
     */
    public void enqueue() {
        // Appends at the tail of the queue.
        manager.addDialog(this, false);
    }

    /**
     * Enqueues the dialog to be displayed by the manager, at the head of the queue if permitsPriority is set
     */
    public void enqueueWithPriority(boolean permitsPriority) {
        manager.addDialog(this, permitsPriority);
    }
}
