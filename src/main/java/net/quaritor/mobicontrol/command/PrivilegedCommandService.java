package net.quaritor.mobicontrol.command;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.motorolasolutions.emdk.proxyframework.IPrivilegedCommandRunner;

import app.control.ServiceConnector;

import app.util2.TimeOutFactory;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects to the Motorola IPrivilegedCommandRunner service.
 * Can execute shell commands through it.
 */
public class PrivilegedCommandService extends ServiceConnector<IPrivilegedCommandRunner> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrivilegedCommandService.class);

    /**
     * At most this many bytes of output are read and logged; longer output is cut off.
     */
    private static final int STDOUT_BUFFER_LENGTH = 2048;
    private static final int STDOUT_READ_TIMEOUT = 5000;

    @Inject
    public PrivilegedCommandService(final Context context, final TimeOutFactory timeOutFactory) {
        super(context, timeOutFactory);
    }

    /**
     * @param shell_command String with shell command
     * @return true when command execute successful, and false if something went wrong
     */
    public boolean execute(final String shell_command) {
        try {
            final IPrivilegedCommandRunner connector = getService(IPrivilegedCommandRunner.class);
            final int id = connector.execute(shell_command);

            // The buffer is sized in bytes, so a cut at its end can split a multi-byte UTF-8
            // character.
            final byte[] buffer = new byte[STDOUT_BUFFER_LENGTH];
            final int readSize = connector.readOutput(id, buffer, STDOUT_READ_TIMEOUT);

            // A result of -1 is logged only; the method still returns true.
            if (-1 == readSize) {
                LOGGER.debug("readOutput() timed out!");
            }

            // Both 0 and -1 bytes are logged as "NULL". Output is only logged, never returned.
            final String result = (readSize > 0) ? new String(buffer, 0, readSize, Charset.forName("UTF-8")) : "NULL";
            LOGGER.debug("Executed shell command [{}] with result:\n{}", shell_command, result);
        } catch (RemoteException e) {
            // Only a RemoteException makes this method return false; a timeout or empty output
            // still counts as success.
            LOGGER.error("An error occurred during execution", e);
            return false;
        }

        return true;
    }

    @Override
    protected IPrivilegedCommandRunner getFromBinder(final IBinder binder) {
        return IPrivilegedCommandRunner.Stub.asInterface(binder);
    }
}
