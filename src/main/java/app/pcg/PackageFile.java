package app.pcg;

import com.google.common.base.Optional;

import app.macro.MacroExpander;
import app.storage2.PathProvider;
import app.util2.StreamUtils;

import app.errors.InvalidPackageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a package file and which provides an access to package artifacts. The class doesn't
 * know anything about package roles and install paths.
 *
 */
public class PackageFile {
    /**
     * Script file name prefix
     */
    static final String SCRIPT_PREFIX = "|/";
    static final String PRE_INSTALL_SCRIPT = SCRIPT_PREFIX + "prei.cmd";
    static final String POST_INSTALL_SCRIPT = SCRIPT_PREFIX + "posti.cmd";
    static final String MAIN_SCRIPT = SCRIPT_PREFIX + "main.cmd";
    static final String PRE_UPDATE_SCRIPT = SCRIPT_PREFIX + "preu.cmd";
    static final String POST_UPDATE_SCRIPT = SCRIPT_PREFIX + "postu.cmd";

    /**
     * The list of script names, which we know of.
     */
    static final Set<String> SCRIPT_NAMES = new HashSet<String>();
    private PackageReader reader;
    private String path;
    private PathProvider environment;
    private RandomAccessFile file;
    private Optional<String> extractDir;
    private static final Logger LOG = LoggerFactory.getLogger(PackageFile.class);
    private MacroExpander macroReplacer;


    static {
        SCRIPT_NAMES.add(PRE_INSTALL_SCRIPT);
        SCRIPT_NAMES.add(POST_INSTALL_SCRIPT);
        SCRIPT_NAMES.add(PRE_UPDATE_SCRIPT);
        SCRIPT_NAMES.add(POST_UPDATE_SCRIPT);
        SCRIPT_NAMES.add(MAIN_SCRIPT);
    }

    /**
     * Attempts to create the parent directories of the given path. Note that if this operation
     * fails it may have succeeded in creating some of the necessary parent directories.
     *
     * @return <code>true</code> if and only if the directories were created; <code>false</code> otherwise
     */
    private static boolean createParentDirs(String path) {
        File file = new File(path);
        return file.getParentFile().mkdirs();
    }

    /**
     * @return <code>true</code> if the given path lies within the given directory
     */
    private static boolean isWithinDir(File root, String path) throws IOException {
        String rootPath = root.getCanonicalPath();
        String filePath = new File(path).getCanonicalPath();
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        return filePath.equals(rootPath) || filePath.startsWith(prefix);
    }

    /**
     * Will search for a script chunk with given Name and returns the extract path.
     *
     * @param scriptName the script name to search for.
     * @return the extracted path to the script, null if not found.
     */
    private String findScriptContent(String scriptName) {
        List<Chunk> scriptChunks =reader.getScriptChunks();

        for (Chunk chunk : scriptChunks) {
            if (chunk.getDestination().equals(scriptName)) {
                return chunk.getUnpackedPath();
            }
        }
        return null;
    }

    /**
     * Reads information from the PCG file
     */
    private void openPackage() throws InvalidPackageException, IOException {
        PackageFormat format = readFormat(file);
        try {
            reader = PackageReader.open(file, format, environment, macroReplacer);
        } catch (DataFormatException e) {
            throw new InvalidPackageException("Data format exception", e);
        }
    }

    /**
     * Reading the pack file to find the file header
     */
    @NotNull
    private static PackageFormat readFormat(@NotNull RandomAccessFile file) throws InvalidPackageException, IOException {
        byte versionByte = file.readByte();
        PackageVersion version = PackageVersion.fromVersion(versionByte);
        if (version == null) {
            throw new InvalidPackageException("Invalid package version: " + versionByte);
        }
        byte flags = file.readByte();
        int chunkTable, extra;
        switch (version) {
            case V1:
                chunkTable = file.readUnsignedShort();
                extra = file.readUnsignedShort();
                break;
            default:
                chunkTable = file.readInt();
                extra = file.readInt();
                break;
        }
        return new PackageFormat(version, flags, chunkTable, extra);
    }

    /**
     * Extract a chunk chain to a file.
     *
     * @param firstChunk The chunk to extract
     * @param targetPath the path where to store the file
     */
    private void extractChunk(Chunk firstChunk, String targetPath) throws IOException,
            InvalidPackageException {
        OutputStream outputStream = new FileOutputStream(targetPath);
        try {
            reader.writeTo(firstChunk, outputStream);
        } catch (DataFormatException e) {
            if (!firstChunk.isScript()) {
                throw new InvalidPackageException(e);
            } else {
                LOG.error("Cannot extract script, package installation will continue", e);
            }
        } finally {
            outputStream.close();
        }
    }

    /**
     * @return path to where the chunk is expected to be extracted.
     */
    protected String resolvePath(Chunk chunk, String basePath) {
        String destination = chunk.getRawDestination();
        if (!destination.contains(File.separator)) {
            destination = File.separator + destination;
        }
        int startIndex = destination.indexOf(File.separator);
        return basePath + destination.substring(startIndex, destination.length());
    }

    protected PackageFile() {
    }

    /**
     * Create the package file abstraction.
     *
     * @throws IOException if it is not possible to access the file
     * @throws InvalidPackageException if the file is not valid PCG package
     */
    public PackageFile(String packageFileLocation,
                       PathProvider environment,
                       MacroExpander macroReplacer) throws IOException, InvalidPackageException {
        this.path = packageFileLocation;
        this.environment = environment;
        file = new RandomAccessFile(packageFileLocation, "r");
        extractDir = Optional.absent();
        this.macroReplacer = macroReplacer;
        boolean opened = false;
        try {
            openPackage();
            opened = true;
        } finally {
            if (!opened) {
                StreamUtils.closeQuietly(file);
            }
        }
    }

    public void close() {
        StreamUtils.closeQuietly(file);
        if (!extractDir.isPresent()) {
            return;
        }
        extractDir = Optional.absent();
    }


    /**
     * Extract all files from this package to a path.
     *
     * @param targetDir target path
     * @throws IOException if the path is not accessible
     * @throws InvalidPackageException if the package is broken and can not be read
     */
    public void extract(String targetDir) throws IOException, InvalidPackageException {
        extractDir = Optional.fromNullable(targetDir);

        File root = new File(targetDir);
        if (!root.exists() && !root.mkdirs()) {
            throw new InvalidPackageException(String.format("folder [%s] was not created", targetDir));
        }
        if (!root.isDirectory()) {
            throw new InvalidPackageException(String.format("unable to create directory " +
                    "[%s] file with the same name exists", targetDir));
        }

        List<Chunk> chunks = reader.getNonTerminalChunks();

        for (Chunk chunk : chunks) {
            // Resolve the target path of the chunk.
            String filePath = resolvePath(chunk, targetDir);
            if (!isWithinDir(root, filePath)) {
                throw new InvalidPackageException(String.format("chunk destination [%s] is " +
                        "outside of folder [%s]", chunk.getRawDestination(), targetDir));
            }
            chunk.setUnpackedPath(filePath);

            createParentDirs(filePath);

            extractChunk(chunk, filePath);
        }
    }

    /**
     * @return an object, which is able to read a package file.
     */
    public PackageReader getReader() {
        return reader;
    }

    /**
     * @return location of a package file
     */
    public String getPath() {
        return path;
    }

    /**
     * get package headers
     *
     * @return package header
     */
    public PackageHeader getHeader() {
        return reader.getHeader();
    }

    /**
     * @return extracted path of the main script
     */
    public String getMainScript() {
        return findScriptContent(MAIN_SCRIPT);
    }

    /**
     * Get package's version string.
     *
     * @return the package's version.
     */
    public String getVersionString() {
        return reader.getHeader().getVersionString();
    }

    public String getPostUpdateScript() {
        return findScriptContent(POST_UPDATE_SCRIPT);
    }

    public String getPostInstallScript() {
        return findScriptContent(POST_INSTALL_SCRIPT);
    }

    public String getPreUpdateScript() {
        return findScriptContent(PRE_UPDATE_SCRIPT);
    }

    public String getPreInstallScript() {
        return findScriptContent(PRE_INSTALL_SCRIPT);
    }

    /**
     * @return script chunks that are not one of the known scripts
     */
    public List<Chunk> getPayloadChunks() {
        List<Chunk> payloadChunks = new LinkedList<Chunk>();
        for (Chunk chunk : reader.getScriptChunks()) {
            if (!SCRIPT_NAMES.contains(chunk.getDestination())) {
                payloadChunks.add(chunk);
            }
        }
        return payloadChunks;
    }

    public String getWrapperVersion() {
        return reader.getHeader().getWrapperVersion();
    }

}
