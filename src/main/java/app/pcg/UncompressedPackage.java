/*
 * Reader for packages without the compressed flag. Its payload is copied straight from the file
 * with no inflation.
 */
package app.pcg;

import app.macro.MacroExpander;
import app.storage2.PathProvider;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;

import org.jetbrains.annotations.NotNull;

/**
 * Uncompressed package file
 */
public final  class UncompressedPackage extends PackageReader {
    /**
     * Create the package reader.
     */
    public UncompressedPackage(
            @NotNull RandomAccessFile pcgFile,
            @NotNull PackageFormat formatVersion,
            @NotNull PathProvider fileSystem,
            @NotNull MacroExpander macroReplacer) {
        super(pcgFile, formatVersion, fileSystem, macroReplacer);
    }

    @Override
    @NotNull
    public byte[] readPayload(@NotNull RandomAccessFile pcgFile) throws IOException, DataFormatException {
        // Reads exactly chunkTableSize bytes from the position just after the format header.
        // readFully throws EOFException if the file ends first.
        int contentSize = getFormat().getChunkTableSize();
        byte[] payload = new byte[contentSize];
        pcgFile.readFully(payload);
        return payload;
    }
}
