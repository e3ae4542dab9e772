/*
 * Kotlin suspend functions as seen from Java: each takes a Continuation and returns Object, to
 * receive or send SerialBuffer messages.
 */
package tunnel;

import java.io.IOException;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import app.serial.SerialBuffer;

public interface WireMessageChannel {
    Object receiveMessage(Continuation<? super SerialBuffer> continuation) throws IOException;
    Object sendMessage(SerialBuffer message, Continuation<? super Unit> continuation) throws IOException;
}
