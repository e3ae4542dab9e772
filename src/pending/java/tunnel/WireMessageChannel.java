package tunnel;

import java.io.IOException;

import qh.e0_2;

import wh.f_2;

import app.serial.SerialBuffer;

/**
 * Both methods take the caller's continuation argument and return a plain Object.
 */
public interface WireMessageChannel {
    Object receiveMessage(f_2<? super SerialBuffer> continuation) throws IOException;
    Object sendMessage(SerialBuffer message, f_2<? super e0_2> continuation) throws IOException;
}
