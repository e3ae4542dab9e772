/*
 * Implements CustomMessageSender by writing debug log lines; nothing is sent anywhere else. Each
 * of the twelve methods fills the same SLF4J template with one word. sendCustomMessage2, 10 and 11
 * use HANDLED, and the other nine use GRANTED.
 */
package app.permissions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionSilentLogger  implements CustomMessageSender  {
    private static final String SILENT_CHANGE_MESSAGE = "Permissions can be {} silently. Admin does not need to be notified of changes";
    /**
     * HANDLED is public while GRANTED is private; the template's single {} placeholder receives
     * one of them.
     */
    public static final String HANDLED = "handled";
    private static final String GRANTED = "granted";

    private static final Logger LOG = LoggerFactory.getLogger(PermissionSilentLogger.class);

    @Override
    public void sendCustomMessage1() {
        // Messages 1, 3 through 9 and 12 produce exactly the same output, so the log cannot tell
        // them apart.
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);
    }

    @Override
    public void sendCustomMessage2() {
        LOG.debug(SILENT_CHANGE_MESSAGE, HANDLED);

    }
    @Override
    public void sendCustomMessage3() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }

    @Override
    public void sendCustomMessage4() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }

    @Override
    public void sendCustomMessage5() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }

    @Override
    public void sendCustomMessage6() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }

    @Override
    public void sendCustomMessage7() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }

    @Override
    public void sendCustomMessage8() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }

    @Override
    public void sendCustomMessage9() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }

    @Override
    public void sendCustomMessage10() {
        LOG.debug(SILENT_CHANGE_MESSAGE, HANDLED);

    }

    @Override
    public void sendCustomMessage11() {
        LOG.debug(SILENT_CHANGE_MESSAGE, HANDLED);

    }

    @Override
    public void sendCustomMessage12() {
        LOG.debug(SILENT_CHANGE_MESSAGE, GRANTED);

    }
}
