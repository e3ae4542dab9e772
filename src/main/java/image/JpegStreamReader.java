package image;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;

import java.io.IOException;
import java.io.InputStream;


public class JpegStreamReader {
    /**
     * Parse an input stream as JPEG.
     * This method will skip to the first jpeg metadata segment in the stream for parsing.
     *
     * @param input Input stream of bytes
     * @return the image metadata found in the stream
     * @throws MetadataException corrupt metadata
     * @throws IOException IO failure
     */
    public static Metadata readJpegStream(InputStream input) throws JpegProcessingException, IOException {
        if (!input.markSupported()) {
            throw new IOException("Stream must support mark/reset");
        }

        // Peek at up to 512 bytes, then reset so the stream starts again from its first byte; read
        // may return fewer bytes than that.
        input.mark(512);
        byte[] buffer = new byte[512];
        int bufferLength = input.read(buffer);

        if (bufferLength == -1) {
            throw new IOException("Stream is empty");
        }

        input.reset();

        // The bound keeps index + 2 inside the bytes actually read. If no match is found, parsing
        // starts at the stream's beginning.
        for (int index = 0; index < bufferLength - 2; index++) {
            // look for the bytes FF D8 FF that start a JPEG image
            if (buffer[index] == (byte) 0xFF
                && buffer[index + 1] == (byte) 0xD8
                && buffer[index + 2] == (byte) 0xFF) {
                // skip may move fewer bytes than asked, and a short skip is treated as a failure.
                if (input.skip(index) != index) {
                    throw new IOException("Skipping stream bytes failed");
                }

                break;
            }
        }

        return JpegMetadataReader.readMetadata(input);
    }
}
