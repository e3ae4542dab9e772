/*
 * Base for the handlers IsoBoxParser consults per box. Subclasses decide which boxes are
 * containers to descend into and which are payload boxes whose bytes yield a child handler. Each
 * handler creates its own directory and passes it to metadata.a.
 */
package media.exif;

import com.drew.lang.SequentialReader;

import com.drew.metadata.Metadata;

import java.io.IOException;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.boxes.Box;

public abstract class BoxHandler<T extends Mp4Directory> {
    protected Metadata metadata;
    protected T directory;

    public BoxHandler(Metadata metadata) {
        this.metadata = metadata;
        // createDirectory runs from this constructor before subclass field initializers, so it
        // must not rely on subclass instance fields.
        this.directory = createDirectory();
        metadata.a(this.directory);
    }

    protected abstract T createDirectory();

    protected abstract BoxHandler<?> createChildHandler(Box box, byte[] payload) throws IOException;

    protected abstract void processBox(Box box, SequentialReader input) throws IOException;

    protected abstract boolean isPayloadBox(Box box);

    protected abstract boolean isContainerBox(Box box);
}
