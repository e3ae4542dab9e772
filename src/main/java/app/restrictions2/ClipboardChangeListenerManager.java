package app.restrictions2;

/**
 * Manages system Clipboard change listener.
 */
public interface ClipboardChangeListenerManager {
    /**
     * Registers single {@link ClipboardChangeListener} into system Clipboard.
     *
     * @param listener to register.
     */
    void registerListener(ClipboardChangeListener listener);

    /**
     * Unregisters single {@link ClipboardChangeListener} from system Clipboard
     */
    void unregisterListener();
}
