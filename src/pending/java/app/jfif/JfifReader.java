package app.jfif;

import a8.k_2;

import b8.e_2;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import o7.d_2;
import o7.f_2;

public class JfifReader implements d_2 {
    @Override
    public void a(Iterable<byte[]> segments, e_2 metadata, f_2 segment) {
        // Skips segments that do not start with "JFIF". Each matching segment adds its own
        // directory.
        Iterator<byte[]> it = segments.iterator();
        while (it.hasNext()) {
            byte[] bytes = it.next();

            // only handle segments that contain the magic JFIF identifier
            if (bytes.length >= 4 && "JFIF".equals(new String(bytes, 0, 4))) {
                a8.b_2 reader = new a8.b_2(bytes);
                readJfifSegment(reader, metadata);
            }
        }
    }

    @Override
    public Iterable<f_2> b() {
        return Collections.singletonList(f_2.APP0);
    }

    /**
     * The directory joins the metadata before reading. On IOException it stays there with the
     * error message and any values already stored.
     */
    public void readJfifSegment(k_2 reader, e_2 metadata) {
        b8.b_2 directory = new JfifDirectory();
        metadata.a(directory);

        try {
            directory.L(5, reader.s(5));
            directory.L(7, reader.u(7));
            directory.L(8, reader.s(8));
            directory.L(10, reader.s(10));
            directory.L(12, reader.u(12));
            directory.L(13, reader.u(13));
        } catch (IOException ex) {
            directory.a(ex.getMessage());
        }
    }
}
