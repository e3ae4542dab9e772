/*
 * Compresses and decompresses byte data with java.util.zip. compress writes zlib-format output
 * with default settings, while deflate takes its own Deflater so the caller can ask for raw output
 * through noWrap; inflate and inflateRaw are the reverse steps, draining an InflaterInputStream in
 * 16 KiB chunks into memory. On an IOException the compression methods log it and still return
 * whatever bytes were collected, while the decompression methods log it and return null, so their
 * callers must check for null. Each method closes its streams before taking the result, and a
 * Deflater or Inflater created here is ended in a finally block.
 */
package app.codec;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.io.CloseableKt;
import kotlin.Unit;

public final class DeflateCodec {
    /**
     * Length of the scratch buffer allocated on each inflate call and the most bytes taken per
     * read.
     */
    private static final int BUFFER_SIZE = 16384;
    public static final DeflateCodec INSTANCE = new DeflateCodec();
    private static final Logger LOG;

    public static final byte[] compress(byte[] uncompressedData, int offset, int len) {
        Intrinsics.checkNotNullParameter(uncompressedData, "uncompressedData");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(outputStream);
            deflaterOutputStream.write(uncompressedData, offset, len);
            // Closing finishes the deflate stream and writes its trailer into outputStream, so
            // toByteArray below would miss the tail if it ran before this.
            deflaterOutputStream.close();
        } catch (IOException e) {
            LOG.error("compressData failed", (Throwable) e);
        }
        byte[] byteArray = outputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    public static final byte[] deflate(byte[] uncompressedData, int offset, int len, boolean noWrap) {
        Intrinsics.checkNotNullParameter(uncompressedData, "uncompressedData");
        // Level -1 is Deflater.DEFAULT_COMPRESSION; noWrap true drops the zlib header and
        // checksum, and such raw data can only be read by an Inflater built with the same noWrap.
        Deflater deflater = new Deflater(-1, noWrap);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] byteArray;
            try {
                DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(outputStream, deflater);
                try {
                    try {
                        deflaterOutputStream.write(uncompressedData, offset, len);
                    } catch (IOException e) {
                        LOG.error("compressData failed", (Throwable) e);
                    }
                    Unit unit = Unit.INSTANCE;
                } catch (Throwable error) {
                    try {
                        throw error;
                    } finally {
                        CloseableKt.closeFinally(deflaterOutputStream, error);
                    }
                }
                // Closing here finishes compression and must come before toByteArray; because the
                // Deflater was passed in, closing does not end it, which is why the outer finally
                // does.
                CloseableKt.closeFinally(deflaterOutputStream, null);
                byteArray = outputStream.toByteArray();
                Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
            } catch (Throwable streamError) {
                try {
                    throw streamError;
                } finally {
                    CloseableKt.closeFinally(outputStream, streamError);
                }
            }
            CloseableKt.closeFinally(outputStream, null);
            return byteArray;
        } finally {
            // Frees the native zlib memory held by the Deflater on every path, including when an
            // exception escapes.
            deflater.end();
        }
    }

    public static final byte[] inflate(InputStream compressedData) {
        try {
            // Uses its own default Inflater, which closing the stream releases, and expects
            // zlib-wrapped data such as compress produces.
            InflaterInputStream inflaterInputStream = new InflaterInputStream(compressedData);
            byte[] byteArray;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Reads until read stops returning a positive count (it returns -1 at end of
                    // data), appending each chunk of up to BUFFER_SIZE bytes.
                    for (int n = inflaterInputStream.read(buffer, 0, BUFFER_SIZE); n > 0; n = inflaterInputStream.read(buffer, 0, BUFFER_SIZE)) {
                        outputStream.write(buffer, 0, n);
                    }
                    byteArray = outputStream.toByteArray();
                } catch (Throwable error) {
                    try {
                        throw error;
                    } finally {
                        CloseableKt.closeFinally(outputStream, error);
                    }
                }
                CloseableKt.closeFinally(outputStream, null);
            } catch (Throwable streamError) {
                try {
                    throw streamError;
                } finally {
                    CloseableKt.closeFinally(inflaterInputStream, streamError);
                }
            }
            // Closing the InflaterInputStream also closes the caller's compressedData stream.
            CloseableKt.closeFinally(inflaterInputStream, null);
            return byteArray;
        } catch (IOException e) {
            LOG.error("data decompression failed", (Throwable) e);
            return null;
        }
    }

    public static final byte[] inflateRaw(InputStream compressedData, boolean noWrap) {
        // noWrap must match the setting used when compressing, e.g. output of deflate(data, 0, n,
        // true) is read back with inflateRaw(stream, true).
        Inflater inflater = new Inflater(noWrap);
        try {
            InflaterInputStream inflaterInputStream = new InflaterInputStream(compressedData, inflater);
            byte[] byteArray;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    for (int n = inflaterInputStream.read(buffer, 0, BUFFER_SIZE); n > 0; n = inflaterInputStream.read(buffer, 0, BUFFER_SIZE)) {
                        outputStream.write(buffer, 0, n);
                    }
                    byteArray = outputStream.toByteArray();
                } catch (Throwable error) {
                    try {
                        throw error;
                    } finally {
                        CloseableKt.closeFinally(outputStream, error);
                    }
                }
                CloseableKt.closeFinally(outputStream, null);
            } catch (Throwable streamError) {
                try {
                    throw streamError;
                } finally {
                    CloseableKt.closeFinally(inflaterInputStream, streamError);
                }
            }
            CloseableKt.closeFinally(inflaterInputStream, null);
            return byteArray;
        } catch (IOException e) {
            LOG.error("data decompression failed", (Throwable) e);
            return null;
        } finally {
            // This Inflater was supplied to the stream, so closing the stream does not end it.
            inflater.end();
        }
    }

    private DeflateCodec() {
    }

    static {
        Logger logger = LoggerFactory.getLogger(DeflateCodec.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOG = logger;
    }
}
