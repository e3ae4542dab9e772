/*
 * Runs a shell command through the PrivilegedCommandRunner service and logs its output. run
 * obtains a ready runner and executes the command on a shared single-thread executor with a
 * five-minute limit. It passes the returned value as the pid to logOutput, which reads one buffer
 * of output. Any RemoteException or MobiControlException is turned into false.
 */
package app.control;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.PrivilegedCommandRunner;

import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellCommandRunner2 implements CommandRunner {

    /* LOGGER (static) */
    private static final Logger LOGGER = LoggerFactory.getLogger(ShellCommandRunner2.class);

    /* Variables (static) */
    private static final int BUFFER_SIZE = 2048;
    private static final int READ_TIMEOUT_MS = 5000;
    private static final int EXECUTE_TIMEOUT_MINUTES = 5;

    /**
     * Static and single-threaded, so commands from every instance run one after another. The
     * five-minute wait in executeWithTimeout starts right after submission, so it includes time
     * spent queued behind earlier commands.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /* Variables (instance) */
    private final Context context;

    @Inject
    public ShellCommandRunner2(Context context) {
        this.context = context;
    }

    private static void logOutput(PrivilegedCommandRunner runner, String command, int pid)
            throws RemoteException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // A single read of at most 2048 bytes, waiting up to READ_TIMEOUT_MS; output beyond this
        // first buffer is never logged.
        int result = runner.readOutput(pid, buffer, READ_TIMEOUT_MS);

        if (-1 == result) {
            LOGGER.debug("readOutput() timed out!");
        }

        if (LOGGER.isDebugEnabled()) {
            // Only a positive count is decoded. A result of 120 logs the first 120 bytes as UTF-8,
            // while 0 or -1 logs "NULL".
            String output = (0 < result)
                    ? new String(buffer, 0, result, Charset.forName("UTF-8"))
                    : "NULL";
            LOGGER.debug("Executed shell command [{}] with result:\n{}", command, output);
        }
    }

    private static int executeWithTimeout(PrivilegedCommandRunner runner, String command)
            throws MobiControlException {
        Future<Integer> executeFuture = EXECUTOR.submit(() -> runner.execute(command));

        try {
            return executeFuture.get(EXECUTE_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        } catch (ExecutionException e) {
            throw new MobiControlException("Unexpected exception!", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new MobiControlException("Interrupted!", e);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker thread, so the executor can move on to the next
            // command if execute responds to interruption.
            executeFuture.cancel(true);
            throw new MobiControlException("Timed out!", e);
        }
    }

    private PrivilegedCommandRunner getRunner() throws RemoteException {
        // 1000L is passed as the blocking wait, and a runner whose service is not ready is refused
        // with a RemoteException, so run reports false.
        PrivilegedCommandRunner commandRunner = PrivilegedCommandRunner
                .getInstanceBlocking(context, 1000L);

        if (!commandRunner.isServiceReady()) {
            LOGGER.error("Failed to initialize!!");
            throw new RemoteException();
        }

        return commandRunner;
    }

    @Override
    public boolean run(String command) {
        try {
            PrivilegedCommandRunner runner = getRunner();
            int pid = executeWithTimeout(runner, command);
            logOutput(runner, command, pid);
        } catch (RemoteException | MobiControlException e) {
            LOGGER.error("failed by exception", e);
            return false;
        }

        // True means the command was executed and one output read was attempted, whatever the
        // output held and even if that read timed out.
        return true;
    }
}
