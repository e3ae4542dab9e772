package app.pcg;

import android.os.StatFs;

import app.macro.MacroExpander;
import app.serial.SerialBuffer;
import app.storage2.PathProvider;
import app.util2.DeviceInfo2;

import app.errors.InvalidPackageException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PCG File Format.
 * <p>
 * There are two versions of a PCG file available the Compressed PCG File and an
 * Uncompressed PCG File. The difference between the uncompressed and the compressed
 * versions is how and to which point of the file data is o/encrypted and o/compressed.
 */
public abstract class PackageReader {

    /**
     * Creates the package reader matching the file format
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Initialize the package file header and interface to the file
         *
         * @param format       file format header
         */
        public final PackageReader create(
                @NotNull RandomAccessFile file,
                @NotNull PackageFormat format,
                @NotNull PathProvider environment,
                @NotNull MacroExpander macroReplacer) throws DataFormatException, IOException, InvalidPackageException {
            PackageReader reader = (format.isCompressed() ? new CompressedPackage(file, format, environment, macroReplacer) :
                    new UncompressedPackage(file, format, environment, macroReplacer));
            initialize(reader);
            return reader;
        }

        public final byte getKey() {
            return PackageReader.getKey();
        }
    }

    static {
        key = -107;
    }

    public static final Companion Companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(PackageReader.class);
    public PackageHeader header;
    private List<Chunk> chunks;

    private final RandomAccessFile file;
    private final PackageFormat format;
    private static final byte key;
    private final PathProvider environment;
    private final MacroExpander macroReplacer;

    /**
     * Sum of the uncompressed sizes of all chunks in the chain.
     */
    private int getChainSize(Chunk chunk) throws IOException {
        int size = 0;

        for (Chunk chain : getChainChunks(chunk)) {
            size += chain.getUncompressedSize();
        }
        return size;
    }

    private long getExtraSize() {
        Long longExtraSize = getHeader().getExtraSize();
        return longExtraSize != null ? longExtraSize : 0L;
    }

    /**
     * The data is symmetrically encrypted with an embedded static key XORed with each byte
     * of data.
     */
    private final void decrypt(byte[] data) {
        int key = PackageReader.key;
        int length = data.length;
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (data[i] ^ key);
        }
    }

    @NotNull
    protected abstract byte[] readPayload(@NotNull RandomAccessFile file) throws IOException, DataFormatException;

    /**
     * Parse package header and create chunk table.
     */
    private final void readChunks(byte[] buffer) throws IOException {
        SerialBuffer reader = new SerialBuffer(buffer, 0, buffer.length);

        String headerString = reader.readString();
        setHeader(new PackageHeader(headerString, DeviceInfo2.getSdkInt()));

        int numberOfChunks = getHeader().getNumberOfChunks();
        chunks = new ArrayList<>(numberOfChunks);
        for (int i = 0; i < numberOfChunks; i++) {
            try {
                Chunk chunk = Chunk.read(reader, i, macroReplacer);
                if (chunk.isTerminator() && i > 0) {
                    chunks.get(i - 1).setContinued(true);
                }
                chunks.add(chunk);
            } catch (IOException e) {
                break; //short chunk table
            }
        }
    }

    /**
     * Decrypt and uncompress the chunk if flags are set.
     */
    @NotNull
    private final byte[] readChunkData(@NotNull Chunk chunk) throws IOException, DataFormatException {
        byte[] uncompressedData;
        file.seek(format.getDataOffset() + chunk.getOffset());
        byte[] data = new byte[chunk.getCompressedSize()];
        file.readFully(data);
        if (getFormat().isEncrypted()) {
            decrypt(data);
        }
        if (getFormat().isCompressed()) {
            byte[] buffer = new byte[chunk.getUncompressedSize()];

            Inflater decompressor = new Inflater();
            try {
                decompressor.setInput(data);
                decompressor.inflate(buffer);
            } finally {
                decompressor.end();
            }

            uncompressedData = buffer;
        } else {
            uncompressedData = data;
        }
        return uncompressedData;
    }

    /**
     * Create the package reader.
     */
    public PackageReader(@NotNull RandomAccessFile file, @NotNull PackageFormat format, @NotNull PathProvider environment, @NotNull MacroExpander macroReplacer) {
        this.file = file;
        this.format = format;
        this.environment = environment;
        this.macroReplacer = macroReplacer;
        chunks = new ArrayList<>();
    }

    public static void prepare() {
    }

    /**
     * Read package header then chunks and store it as fields
     */
    private final void parse() throws IOException, DataFormatException {
        byte[] data = readPayload(file);
        readChunks(data);
    }

    /**
     * Check if there is enough storage space available for the APKs and the extra size.
     */
    public final boolean hasEnoughSpace() throws IOException {
        StatFs fs = new StatFs(environment.getPdbDirectory());
        long availBlocks = fs.getAvailableBlocksLong();
        long blockSize = fs.getBlockSizeLong();
        return availBlocks * blockSize > getApkSize() + this.getExtraSize();
    }

    public final List<Chunk> getNonTerminalChunks() {
        List<Chunk> result = new ArrayList<>();
        for (Chunk chunk : chunks) {
            if (!chunk.isTerminator()) {
                result.add(chunk);
            }
        }
        return result;
    }

    /**
     * @return all APK chunks.
     */
    public final List<Chunk> getApkChunks() {
        List<Chunk> result = new ArrayList<>();
        for (Chunk chunk : chunks) {
            if (chunk.isApk()) {
                result.add(chunk);
            }
        }
        return result;
    }

    public final List<Chunk> getChunks() {
        return chunks;
    }

    /**
     * Collect chunks until the first chunk without the "continue" flag set.
     */
    public final List<Chunk> getChainChunks(Chunk chunk) throws IOException {
        Chunk currentChunk = chunk;
        List<Chunk> chunkList = CollectionsKt.createListBuilder();
        chunkList.add(currentChunk);
        if (!currentChunk.isTerminator()) {
            file.seek(format.getDataOffset() + currentChunk.getOffset());
            int index = currentChunk.getIndex();
            while (currentChunk.hasNextChunk()) {
                index++;
                currentChunk = chunks.get(index);
                chunkList.add(currentChunk);
            }
        }
        return CollectionsKt.build(chunkList);
    }

    /**
     * Filter out: Chunks for launching, Script chunks, and Terminator chunks.
     *
     * @return data chunks
     */
    public final List<Chunk> getDataChunks() {
        List<Chunk> result = new ArrayList<>();
        for (Chunk chunk : chunks) {
            if (!chunk.isTerminator() && !chunk.isApk() && !chunk.isScript()) {
                result.add(chunk);
            }
        }
        return result;
    }

    /**
     *
     * @return package file format version that was read from package file
     */
    protected final PackageFormat getFormat() {
        return this.format;
    }

    /**
     * @return package header
     */
    @NotNull
    public final PackageHeader getHeader() {
        PackageHeader packageHeader = this.header;
        if (packageHeader != null) {
            return packageHeader;
        }
        Intrinsics.throwUninitializedPropertyAccessException("header");
        return null;
    }

    /**
     * @return total size of all APK files
     */
    public final long getApkSize() throws IOException {
        long size = 0L;
        Iterator<Chunk> it = getApkChunks().iterator();
        while (it.hasNext()) {
            size += getChainSize(it.next());
        }
        return size;
    }

    /**
     * @return all script chunks
     */
    public final List<Chunk> getScriptChunks() {
        List<Chunk> result = new ArrayList<>();
        for (Chunk chunk : chunks) {
            if (chunk.isScript()) {
                result.add(chunk);
            }
        }
        return result;
    }

    public final boolean checkPlatform() {
        LOG.debug("Checking Package OS Version.");
        if (!getHeader().isPlatformSupported()) {
            LOG.debug("Unsupported platform: " + getHeader().getPlatform());
            return false;
        } else if (!getHeader().isProcessorSupported()) {
            LOG.debug("Unsupported processor: " + getHeader().getProcessor());
            return false;
        } else {
            return true;
        }
    }

    public final void setChunks(List<Chunk> list) {
        this.chunks = list;
    }

    public final void setHeader(@NotNull PackageHeader packageHeader) {
        this.header = packageHeader;
    }

    public final void writeTo(@NotNull Chunk chunk, @NotNull OutputStream stream) throws IOException, DataFormatException {
        List<Chunk> chunkList = getChainChunks(chunk);
        for (Chunk chunk1 : chunkList) {
            stream.write(readChunkData(chunk1));
        }
    }

    public static final PackageReader open(RandomAccessFile file, PackageFormat format, PathProvider environment, MacroExpander macroReplacer) throws DataFormatException, IOException, InvalidPackageException {
        return Companion.create(file, format, environment, macroReplacer);
    }

    public static final byte getKey() {
        return key;
    }

    public static final void initialize(PackageReader reader) throws IOException, DataFormatException {
        reader.parse();
    }
}
