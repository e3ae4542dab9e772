package app.remotecontrol;

/**
 * The screen engine of a device without remote control: it captures and injects nothing.
 */
public class UnsupportedKeyInjector implements ScreenEngine {
}
