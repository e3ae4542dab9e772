/*
 * Reader for packages whose format flags mark them compressed. The header and chunk table payload
 * is stored as one deflate block right after the format header, and readPayload inflates that
 * block for the base reader to parse.
 */
package app.pcg;

import app.macro.MacroExpander;
import app.storage2.PathProvider;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jetbrains.annotations.NotNull;

/**
 * Compressed package file
 */
public final class CompressedPackage extends PackageReader {

    public CompressedPackage(
            @NotNull RandomAccessFile file,
            @NotNull PackageFormat format,
            @NotNull PathProvider environment,
            @NotNull MacroExpander macroReplacer) {
        super(file, format, environment, macroReplacer);
    }

    /**
     * Compressed package read from the file
     */
    @Override
    @NotNull
    public byte[] readPayload(@NotNull RandomAccessFile file) throws IOException, DataFormatException {
        // The compressed block is extraSize bytes long. Reading starts at the current file
        // pointer, which readFormat leaves just past the format header.
        byte[] block = new byte[getFormat().getExtraSize()];
        file.readFully(block);
        byte[] payload = new byte[getFormat().getChunkTableSize()];
        Inflater decompressor = new Inflater();
        try {
            decompressor.setInput(block);
            decompressor.inflate(payload);
        } finally {
            decompressor.end();
        }
        return payload;
    }
}
