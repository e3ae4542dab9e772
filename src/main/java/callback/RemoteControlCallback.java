package callback;

/**
 * What a remote-control session asks of the device's user: information boxes, text for the event
 * log, and a yes/no question whose answer is a dialog result code (6 yes, 7 no, 2 cancel).
 */
public interface RemoteControlCallback {

    void showInformation(int picsHandle, String textMessage, String captionString, int hideDialogTimeout);

    @Deprecated
    void showLegacyInformation(int picsHandle, String textMessage, String captionString, int hideDialogTimeout);

    void postText(int picsHandle, String currentText);

    int showYesNoDialog(int picsHandle, String textMessage, String captionString, int hideDialogTimeout,
                        boolean abortOnTimeout);
}
