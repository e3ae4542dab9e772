/*
 * Performs one SNTP exchange as a Callable. It sends a request stamped with the local transmit
 * time to port 123, then stamps the reply's arrival time and builds an NtpPacket from which the
 * offset is computed. The socket field is exposed to NtpFutureTask so a timeout there can close
 * it.
 */
package app.timesync;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.schedule.SystemClock2;

public class NtpRequest implements Callable<NtpPacket> {

    private static final Logger LOG = LoggerFactory.getLogger(NtpRequest.class);

    private static final int NTP_PORT = 123;
    private static final int TRANSMIT_TIMESTAMP_OFFSET = 40;
    /**
     * Seconds between the NTP era start in 1900 and the Unix epoch in 1970.
     */
    private static final double NTP_EPOCH_OFFSET = 2208988800.0;
    private static final double MILLIS_PER_SECOND = 1000.0;

    private final String host;
    private final SystemClock2 clock;
    private DatagramSocket socket;

    public NtpRequest(final String host, final SystemClock2 clock) {
        this.host = host;
        this.clock = clock;
    }

    private void closeSocket() {
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    /**
     * Converts clock.now() milliseconds to NTP seconds: a clock value of 1000 ms becomes 1.0 +
     * 2208988800.0.
     */
    private double currentNtpTime() {
        return clock.now() / MILLIS_PER_SECOND + NTP_EPOCH_OFFSET;
    }

    @Override
    public NtpPacket call() throws SocketException, TimeoutException {
        socket = new DatagramSocket();
        NtpPacket ntpPacket = null;

        try {
            final InetAddress address = InetAddress.getByName(host);
            // The same buffer serves both the request and the reply, so the reply overwrites the
            // request bytes.
            byte[] buf = new NtpPacket().toBytes();

            // requesting the current time
            DatagramPacket requestPacket = new DatagramPacket(buf, buf.length, address, NTP_PORT);
            // Byte 40 is the transmit timestamp field of the NTP header.
            NtpPacket.writeTransmitTime(requestPacket.getData(), TRANSMIT_TIMESTAMP_OFFSET, currentNtpTime());

            socket.send(requestPacket);

            DatagramPacket responsePacket = new DatagramPacket(buf, buf.length);
            socket.receive(responsePacket);

            // Taken right after receive returns and before parsing, so the arrival stamp excludes
            // parse time.
            final double destinationTimestamp = currentNtpTime();
            ntpPacket = new NtpPacket(responsePacket.getData());
            ntpPacket.setDestinationTimestamp(destinationTimestamp);
            LOG.debug("shift is: {}", ntpPacket.getOffset());

        } catch (IOException e) {
            LOG.error("NTP call failed:", e);
            // Every IOException, including one from a socket closed after a timeout, surfaces as a
            // TimeoutException with the original as its cause.
            final TimeoutException timeoutException = new TimeoutException("Timeout achieved.");
            timeoutException.initCause(e);
            throw timeoutException;
        } finally {
            closeSocket();
        }
        return ntpPacket;
    }

    protected DatagramSocket getSocket() {
        return socket;
    }
}
