package media.exif;

import b8.e_2;

import java.io.InputStream;

public class MetadataReader {
    /**
     * Parse errors are swallowed, so the returned metadata may be partly filled or empty.
     */
    public static e_2 read(InputStream inputStream) {
        e_2 metadata = new e_2();
        new IsoBoxParser().parse(inputStream, new l8.a_2(metadata));
        return metadata;
    }
}
