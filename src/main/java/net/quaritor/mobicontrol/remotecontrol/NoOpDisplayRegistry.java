package net.quaritor.mobicontrol.remotecontrol;

/**
 * The registry of a device without remote control: no display changes are reported.
 */
public class NoOpDisplayRegistry implements DisplayListenerRegistry {
    @Override
    public void addListener(DisplayListener listener) {
        // no remote control, so no display changes to report
    }
}
