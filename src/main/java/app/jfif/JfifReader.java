/*
 * Reads JFIF header fields from APP0 JPEG segments. readJpegSegments keeps only segments that
 * start with the JFIF identifier and passes each one to readJfifSegment. That method creates a new
 * JfifDirectory per segment, reads values at fixed offsets and records any read failure as an
 * error on that directory.
 */
package app.jfif;

import com.drew.lang.RandomAccessReader;

import com.drew.metadata.Metadata;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import com.drew.imaging.jpeg.JpegSegmentMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.ByteArrayReader;
import com.drew.metadata.Directory;

public class JfifReader implements JpegSegmentMetadataReader {
    @Override
    public void readJpegSegments(Iterable<byte[]> segments, Metadata metadata, JpegSegmentType segment) {
        Iterator<byte[]> it = segments.iterator();
        while (it.hasNext()) {
            byte[] bytes = it.next();

            // only handle segments that contain the magic JFIF identifier
            if (bytes.length >= 4 && "JFIF".equals(new String(bytes, 0, 4))) {
                ByteArrayReader reader = new ByteArrayReader(bytes);
                readJfifSegment(reader, metadata);
            }
        }
    }

    @Override
    public Iterable<JpegSegmentType> getSegmentTypes() {
        return Collections.singletonList(JpegSegmentType.APP0);
    }

    public void readJfifSegment(RandomAccessReader reader, Metadata metadata) {
        Directory directory = new JfifDirectory();
        // The directory is added before any reads, so a segment that fails partway still leaves
        // the values read so far, plus the error, in the metadata.
        metadata.addDirectory(directory);

        try {
            // Each tag id doubles as its byte offset: ids 5, 8 and 10 are two-byte values, while
            // 7, 12 and 13 are single bytes.
            directory.setInt(5, reader.getUInt16(5));
            directory.setInt(7, reader.getUInt8(7));
            directory.setInt(8, reader.getUInt16(8));
            directory.setInt(10, reader.getUInt16(10));
            directory.setInt(12, reader.getUInt8(12));
            directory.setInt(13, reader.getUInt8(13));
        } catch (IOException ex) {
            directory.addError(ex.getMessage());
        }
    }
}
