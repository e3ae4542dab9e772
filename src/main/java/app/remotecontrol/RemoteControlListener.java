package app.remotecontrol;

/**
 * Switches the device's active input method during a remote-control session, so the text
 * injection input method can take over and hand back to the previous one.
 */
public interface RemoteControlListener {
    /**
     * @param inputMethodId the input method's id ("package/ClassName")
     */
    void changeInputMethod(String inputMethodId);
}
