/*
 * Wraps an NtpRequest in a FutureTask. Its timed get returns the reply packet, or returns null and
 * closes the request's socket on interrupt, failure or timeout.
 */
package app.timesync;

import java.net.DatagramSocket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NtpFutureTask<V extends NtpRequest> extends FutureTask {

    private final NtpRequest request;

    public NtpFutureTask(NtpRequest request) {
        super(request);
        this.request = request;
    }

    private void closeSocket() {
        DatagramSocket socket = request.getSocket();
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    @Override
    public NtpPacket get(long timeout, TimeUnit unit) {
        try {
            return (NtpPacket) super.get(timeout, unit);
        } catch (InterruptedException |
                ExecutionException |
                TimeoutException ignored
                ) {
            // Closing the socket makes a receive that is still blocked in the request fail, which
            // lets the executor thread finish after a timeout.
            closeSocket();
            return null;
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The socket is closed before the normal cancel so a blocked receive ends as well.
        closeSocket();
        return super.cancel(mayInterruptIfRunning);
    }
}
