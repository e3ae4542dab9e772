package app.remotecontrol;

/**
 * The remote-control screen engine that the remote-control module binds.
 */
public interface ScreenEngine {
}
