package net.quaritor.mobicontrol.remotecontrol;

/**
 * Hands display changes on to the screen engines that listen for them.
 */
public interface DisplayListenerRegistry {

    interface DisplayListener {
        void onDisplayChanged(int displayId, int rotationToUse);

        void onDisplaysChanged();
    }

    void addListener(DisplayListener listener);
}
