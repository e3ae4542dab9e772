package codec2;

import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * Input arrives through a surface; output is drained by buffer index, and each buffer is released
 * through releaseOutputBuffer.
 */
public interface VideoEncoder {
    /**
     * Starts the encoder
     */
    void start();

    Surface getInputSurface();

    int dequeueOutputIndex();

    void drainOutput(long timeoutUs) throws IOException;

    void stop();

    /**
     * Release the video encoder
     */
    void release();

    MediaFormat getOutputFormat();

    /**
     * Release the buffer for further processing
     *
     * @param bufferIndex index of the current buffer to be released
     */
    void releaseOutputBuffer(int bufferIndex);
}
