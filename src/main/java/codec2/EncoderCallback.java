/*
 * Receives encoder output: each ready buffer with its index and metadata, and format changes
 * flagged by whether they concern audio.
 */
package codec2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncoderCallback {
    void onBufferAvailable(int index, ByteBuffer data, MediaCodec.BufferInfo metadata);

    void onFormatChanged(boolean isAudio, MediaFormat config);
}
