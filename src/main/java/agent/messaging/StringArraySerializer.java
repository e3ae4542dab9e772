/*
 * Converts string arrays to and from bytes with Java object serialization, so they can be held in
 * a tape2 ObjectQueue. toStream writes the array as a single object, and from reads one object
 * back and casts it to String[].
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class StringArraySerializer implements ObjectQueue.Converter<String[]> {

    @Override
    public String[] from(final byte[] bytes) throws IOException {
        final ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        try (final ObjectInputStream objectStream =
                     new ObjectInputStream(byteStream)) {
            // Bytes that hold any serialized object other than a String[] fail here with
            // ClassCastException rather than IOException.
            return (String[]) objectStream.readObject();

        } catch (final ClassNotFoundException e) {
            // should never get here
            throw new IOException(e);
        }
    }

    @Override
    public void toStream(final String[] stringArray, final OutputStream outputStream) throws IOException {
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        objectOutputStream.writeObject(stringArray);
    }
}
