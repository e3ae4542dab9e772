package media.exif;

import a8.o_2;

import b8.e_2;

import java.io.IOException;

public abstract class BoxHandler<T extends l8.c_2> {
    protected e_2 metadata;
    protected T directory;

    /**
     * createDirectory() runs from this constructor, before subclass fields are set, so
     * implementations must not rely on their own fields.
     */
    public BoxHandler(e_2 metadata) {
        this.metadata = metadata;
        this.directory = createDirectory();
        metadata.a(this.directory);
    }

    protected abstract T createDirectory();

    protected abstract BoxHandler<?> createChildHandler(m8.b_2 box, byte[] payload) throws IOException;

    protected abstract void processBox(m8.b_2 box, o_2 input) throws IOException;

    protected abstract boolean isPayloadBox(m8.b_2 box);

    protected abstract boolean isContainerBox(m8.b_2 box);
}
