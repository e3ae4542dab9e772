/*
 * Holds the parsed format header (version, flag bits, chunk table size and extra size) and works
 * out where chunk data begins in the file.
 */
package app.pcg;

import org.jetbrains.annotations.NotNull;

/**
 * PCG File Format Header
 *
 * @param formatHeaderVersion PcgFileVersion format header version
 * @param flags               bit flags
 */
public final class PackageFormat {
    /**
     * Bit 0x1 selects CompressedPackage and inflation of chunk data. Bit 0x2 makes PackageReader
     * XOR-decrypt each chunk before inflating it.
     */
    private static final int FLAG_COMPRESSED = 0x1;
    private static final int FLAG_ENCRYPTED = 0x2;
    public static final Companion Companion = new Companion();

    private final PackageVersion version;
    private final int flags;
    private final int chunkTableSize;
    private final int extraSize;

    public PackageFormat(@NotNull PackageVersion formatHeaderVersion, int flags, int chunkTableSize, int extraSize) {
        this.version = formatHeaderVersion;
        this.flags = flags;
        this.chunkTableSize = chunkTableSize;
        this.extraSize = extraSize;

    }

    public final int getExtraSize() {
        return this.extraSize;
    }

    /**
     * Chunk offsets count from this point. For V1 with extraSize 100, data starts at byte 6 + 100
     * = 106.
     */
    public final int getDataOffset() {
        return version.getSize() + extraSize;
    }

    public final int getChunkTableSize() {
        return this.chunkTableSize;
    }

    public final boolean isCompressed() {
        return (flags & FLAG_COMPRESSED) != 0;
    }

    public final boolean isEncrypted() {
        return (flags & FLAG_ENCRYPTED) != 0;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
