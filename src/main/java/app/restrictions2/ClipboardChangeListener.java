package app.restrictions2;

/**
 * Listens to system Clipboard change events
 */
public interface ClipboardChangeListener {
    /**
     * Called on each system clipboard change while this listener is registered.
     */
    void onClipboardChanged();
}
