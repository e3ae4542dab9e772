/*
 * Returns whatever metadata an Mp4BoxHandler-rooted IsoBoxParser pass gathered; IO errors leave it
 * partly filled rather than throwing.
 */
package media.exif;

import com.drew.metadata.Metadata;

import java.io.InputStream;
import com.drew.metadata.mp4.Mp4BoxHandler;

public class MetadataReader {
    public static Metadata read(InputStream inputStream) {
        Metadata metadata = new Metadata();
        new IsoBoxParser().parse(inputStream, new Mp4BoxHandler(metadata));
        return metadata;
    }
}
