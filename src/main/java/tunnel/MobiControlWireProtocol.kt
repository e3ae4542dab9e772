/*
 * Frames messages on a socket with a 4-byte big-endian length prefix that counts the header
 * itself. receiveMessage gets the length from readPacketSize, which fills the shared headerBytes
 * through readFully, then reads the body after a copy of the header. sendMessage writes a finished
 * buffer within a timeout. Cancelling a read or write closes the socket. headerBytes is reused for
 * every message, so receives must not overlap.
 */
package tunnel

import androidx.annotation.VisibleForTesting
import app.serial.SerialBuffer
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.IntBuffer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MobiControlWireProtocol(
  private val socket: Socket,
  private val version: Int
) : WireMessageChannel {

  companion object {
    private const val HEADER_SIZE = 4
    private const val INVALID_SIZE = -1
    private const val MIN_PACKET_SIZE = 6

    private val LOG: Logger = LoggerFactory.getLogger(MobiControlWireProtocol::class.java)
  }

  private val input: InputStream = socket.getInputStream()
  private val output: OutputStream = socket.getOutputStream()
  @VisibleForTesting
  internal val headerBytes = ByteArray(HEADER_SIZE)
  @VisibleForTesting
  internal val headerView: IntBuffer = ByteBuffer.wrap(headerBytes).asIntBuffer()

  override suspend fun sendMessage(message: SerialBuffer) {
    // the write has to finish within the given number of milliseconds
    withTimeout(version.toLong()) {
      suspendCancellableCoroutine<Unit> { cont ->
        cont.invokeOnCancellation {
          LOG.debug("Closing client socket due to Coroutine cancellation")
          try {
            socket.close()
          } catch (e: IOException) {
            LOG.error("Couldn't close socket during Coroutine cancellation")
          }
        }
        try {
          // Only bytes before the buffer's limit are sent, so the caller must set the limit to the
          // end of the message.
          output.write(message.getData(), 0, message.getLimit())
          output.flush()
        } catch (e: Throwable) {
          LOG.error("Failed to write to socket", e)
          cont.resumeWithException(e)
          return@suspendCancellableCoroutine
        }
        cont.resume(Unit)
      }
    }
  }

  override suspend fun receiveMessage(): SerialBuffer? {
    val size = readPacketSize()
    if (size < 0) {
      return null
    }

    // size already includes the 4 header bytes. For example, size 10 puts the header at offsets
    // 0..3, reads 6 body bytes into 4..9, sets the limit to 10 and rewinds for the reader.
    val buffer = SerialBuffer(headerBytes.size + size)
    buffer.writeBytes(headerBytes)
    buffer.reserve(size)
    val data = buffer.getData()

    readFully(data, HEADER_SIZE, size - HEADER_SIZE)
    buffer.limit = size
    buffer.rewind()
    return buffer
  }

  // reads all requested data, blocking until succeeded
  internal suspend fun readFully(bytes: ByteArray, offset: Int, length: Int)
      = suspendCancellableCoroutine<Unit> { cont ->
    cont.invokeOnCancellation {
      try {
        LOG.debug("Closing client socket due to Coroutine cancellation")
        socket.close()
      } catch (e: IOException) {
        LOG.error("Couldn't close socket during Coroutine cancellation", e)
      }
    }

    var readSum = 0
    var readOffset = offset
    var readSize = length
    // Socket reads may return fewer bytes than asked, so the loop moves the offset on until length
    // bytes have arrived; a zero length resumes at once without reading.
    while (cont.isActive && readSum < length) {
      try {
        val read = input.read(bytes, readOffset, readSize)
        // -1 means the peer closed the stream before the message was complete.
        if (read == -1) {
          cont.resumeWithException(
              IOException("Received end of stream signal"))
          return@suspendCancellableCoroutine
        }
        // readSum acts as the counter for read bytes
        readSum += read

        // Increase offset and decrease read bytes
        readOffset += read
        readSize -= read
      } catch (e: Throwable) {
        LOG.error("Failed to read from socket", e)
        cont.resumeWithException(e)
        return@suspendCancellableCoroutine
      }
    }
    // Completed with msg
    cont.resume(Unit)
  }

  internal suspend fun readPacketSize(): Int {
      // HEADER SIZE (INT = 4BYTES)
      readFully(headerBytes, 0, headerBytes.size)
      // Rewind cursor and read int
      (headerView as Buffer).rewind()
      val size = headerView.get()
      // Values under 6, negatives included, throw here, and the IOException propagates out of
      // receiveMessage.
      if (size < MIN_PACKET_SIZE) {
        throw IOException(
            "[MobiControlWireProtocol][read] Invalid packet size: $size")
      }
      return size
  }
}
