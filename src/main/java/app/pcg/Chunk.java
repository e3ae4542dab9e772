package app.pcg;

import app.macro.MacroExpander;
import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * PCG chunk entries.
 * <p>
 * Chunks are pieces of data stored inside the PCG file. A chunk will contain the actual data.
 */
public class Chunk {

    private final int index;
    private final int offset;
    private final int compressedSize;
    private final int uncompressedSize;
    private final String rawDestination;
    private final String destination;
    private final int flags;
    private final boolean terminator; // of a series of file chunks for a single file

    private boolean continued;
    private String unpackedPath;

    /*package*/ Chunk(SerialBuffer buffer,
                      int index,
                      MacroExpander macroReplacer) throws IOException {

        this.index = index;

        offset = buffer.readCount();
        compressedSize = buffer.readUnsignedShort();
        uncompressedSize = buffer.readUnsignedShort();
        rawDestination = PackageUtils.normalizeSeparators(buffer.readString());
        if ("*/".equals(rawDestination)) {
            destination = rawDestination;
            terminator = true;
            flags = 0;
            return;
        }
        destination = macroReplacer.expand(rawDestination);
        terminator = false;
        flags = buffer.readUnsignedShort();
    }

    /**
     * reads Chunk table entry from the buffer
     */
    static Chunk read(SerialBuffer buffer,
                      int index,
                      MacroExpander macroReplacer) throws IOException {
        return new Chunk(buffer, index, macroReplacer);
    }

    public int getCompressedSize() {
        return compressedSize;
    }

    public String getRawDestination() {
        return rawDestination;
    }

    public String getDestination() {
        return destination;
    }

    public int getIndex() {
        return index;
    }

    public long getOffset() {
        return Integer.toUnsignedLong(offset);
    }

    public int getUncompressedSize() {
        return uncompressedSize;
    }

    public String getUnpackedPath() {
        return unpackedPath;
    }

    public boolean hasFlag64() {
        return (flags & 0x40) != 0;
    }

    public boolean isApk() {
        return getDestination().toLowerCase().endsWith(".apk");
    }

    public boolean hasFlag8() {
        return hasFlag(0x8);
    }

    /**
     * Terminator chunk represent the final chunk of series when chunk is split.
     *
     * @return true if this chunk is terminator
     */
    public boolean isTerminator() {
        return terminator;
    }

    public boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    /**
     * Next chunk in sequence is part of one file
     */
    public boolean hasNextChunk() {
        return isContinued();
    }

    public boolean isContinued() {
        return continued;
    }

    /**
     * @return true if this is a script (text start with '|/')
     */
    public boolean isScript() {
        return getDestination().startsWith(PackageFile.SCRIPT_PREFIX);
    }

    public boolean isPlain() {
        return (flags & 0x80) == 0;
    }

    public void setContinued(boolean continued) {
        this.continued = continued;
    }

    void setUnpackedPath(String unpackedPath) {
        this.unpackedPath = unpackedPath;
    }

    @Override
    public String toString() {
        return "Chunk [Offset: " + getOffset() +
                ", compressed: " + getCompressedSize() +
                ", uncompressed: " + getUncompressedSize() +
                ", destination: " + getDestination() +
                ", unpackedPath: " + unpackedPath +
                ", Flags: " + Integer.toHexString(flags) + "]";
    }


}
