/*
 * Backs the script-side File class: each instance holds one path string and forwards every query
 * and operation on it to file-system collaborators taken from its prototype. Most getters report
 * existence, type, permissions, size or modification time and return null rather than failing when
 * a SecurityException hides the answer. Copy, rename, create, read and write first run a chain of
 * verify helpers, then make the real call, and turn any failure into a script IoError with a
 * status code through throwIoError. Callers rely on the verify and throw helpers to end the call
 * by throwing, which is why code after them is treated as unreachable.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import app.util2.FileComparator;
import util.CertificateStorage;
import app.util2.FileWrapper;
import app.util2.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.MalformedInputException;

import app.storage2.CopyException;
import app.storage2.UriCopier;
import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseFilePrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.android.UriHostObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHostObject extends BaseClassHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "File";

    private static final Logger LOGGER = LoggerFactory.getLogger(FileHostObject.class);

    /**
     * Shared wrapper for the file-system root; getSafeParentFile falls back to it when a path has
     * no parent, so the destination-directory check always has a directory to examine.
     */
    private static final FileWrapper ROOT_FILE_OPS = new FileWrapper(new File(File.separator));

    protected static final String FILE_NOT_FOUND_ERROR_MESSAGE = "There is no file or directory at the path \"%s\".";
    protected static final String PATH_ACCESS_ERROR_MESSAGE = "The path \"%s\" could not be accessed.";
    protected static final String OUT_OF_STORAGE_ERROR_MESSAGE = "The device does not have enough storage.";

    /**
     * Substring looked for in IOException messages; ENOSPC is the POSIX "no space left on device"
     * error name, and a match turns a generic failure into OUT_OF_STORAGE.
     */
    protected static final String OUT_OF_SPACE_KEY_MSG = "ENOSPC";
    private static final String COPY_TO_UNKNOWN_CODE_ERROR_MESSAGE = "Failed to copy \"%s\" to \"%s\".";
    private static final String RENAME_TO_UNKNOWN_CODE_ERROR_MESSAGE = "Failed to rename \"%s\" to \"%s\".";

    /**
     * Substring looked for in FileNotFoundException messages to tell a permission failure
     * (NOT_ACCESSIBLE) apart from a genuinely missing file.
     */
    private static final String PERMISSION_DENIED = "Permission denied";
    private static final String UTF_8 = "UTF-8";
    private static final String READING_THE_FILE = "reading the file";
    private static final String WRITING_THE_FILE = "writing the file";

    /**
     * The path exactly as the script gave it, relative or absolute; it is never normalised, and
     * equals, hashCode and the error messages use this raw form.
     */
    private final String pathName;

    @JavaScriptConstructor(minimumArguments = 1)
    public FileHostObject(final String pathName) {
        super(JAVASCRIPT_CLASS_NAME);
        this.pathName = pathName;
    }

    /**
     * Lets a caller register the object under another JavaScript class name while keeping the same
     * path handling.
     */
    public FileHostObject(final String hostObjectName, final String pathName) {
        super(hostObjectName);

        this.pathName = pathName;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public Boolean contentEquals(final FileHostObject file) {
        try {
            final FileComparator.CompareResult result = FileComparator.compare(new File(pathName), new File(file.pathName));

            switch (result) {
                case TRUE:
                    return true;
                case FALSE:
                    return false;
                case NULL:
                    return null;
                default:
                    throw new IllegalStateException(String.format("Wrong result for file comparison: %s", result));
            }
        } catch (final IOException | SecurityException e) {
            LOGGER.error("Exception occur while checking content equality.", e);
        }

        return null;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void copyTo(final FileHostObject destination) {
        try {
            verifyFileCanBeCopiedTo(pathName, destination.pathName);
            getFileCopier().copyFile(getAbsolutePath(pathName), getAbsolutePath(destination.pathName));
        } catch (final FileNotFoundException fnfe) {
            LOGGER.error("Failed to copy from {} to {} with FileNotFoundException", pathName, destination.pathName, fnfe);
            if (fnfe.getMessage() != null && fnfe.getMessage().contains(PERMISSION_DENIED)) {
                throwAccessError(pathName + " and/or " + destination.pathName);
            }
            throwIoError(IoStatusCode.UNKNOWN, String.format(COPY_TO_UNKNOWN_CODE_ERROR_MESSAGE, pathName, destination.pathName));
        } catch (final IOException ioe) {
            LOGGER.error("Failed to copy from {} to {}", pathName, destination.pathName, ioe);
            throwOutOfSpaceErrorIfDetected(ioe);
            throwIoError(IoStatusCode.UNKNOWN, String.format(COPY_TO_UNKNOWN_CODE_ERROR_MESSAGE, pathName, destination.pathName));
        }
    }

    @JavaScriptFunction
    public boolean createDirectory() {
        try {
            if (getFileCreator().makeDirectory(pathName)) {
                return true;
            }
            handleCreateDirectoryError();
        } catch (final IOException ioe) {
            handleCreateFileError();
        } catch (final SecurityException se) {
            throwAccessError(pathName);
        }

        // Reached when the directory already exists
        return false;
    }

    @JavaScriptFunction
    public boolean createFile() {
        try {
            if (getFileSystem().exists(pathName)) {
                if (getFileSystem().isFile2(pathName)) {
                    return false;
                }

                throwIoError(IoStatusCode.NOT_A_NORMAL_FILE,
                        "The file \"" + pathName + "\" exists and is not a normal file.");
            }

            return getFileCreator().createNewFile2(pathName);
        } catch (final IOException e) {
            handleCreateFileError();
        } catch (final SecurityException e) {
            throwAccessError(pathName);
        }

        // Unreachable, because of the exceptions
        return false;
    }

    @JavaScriptFunction
    public boolean delete() {
        try {
            return isFilePresent(pathName) && getFileSystem().getFileInfo(pathName).delete();
        } catch (final SecurityException e) {
            LOGGER.debug("{} can't be accessed", pathName, e);
        }

        return false;
    }

    @JavaScriptGetter("exists")
    public Boolean doesFileExist() {
        try {
            return isFilePresent(pathName);
        } catch (final SecurityException e) {
            LOGGER.debug("{} can't be accessed", pathName, e);
        }

        return null;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality is by concrete class and raw path string, so "dir/a" and "./dir/a" are unequal
        // even when they name the same file.
        return obj != null && obj.getClass() == getClass() && pathName.equals(((FileHostObject) obj).getPathName());
    }

    @JavaScriptGetter("size")
    public Long fileSize() {
        final FileStoreApi fileSystem = getFileSystem();
        if (true == fileSystem.getFileInfo(pathName).isReadable() && true == fileSystem.isFile2(pathName)) {
            return fileSystem.getFileLength(pathName);
        }

        return null;
    }

    protected FileWrapper getParentFile(final String pathName) {
        return getFileSystem().getFileInfo(pathName).getParentWrapper();
    }

    @JavaScriptGetter("path")
    public String getPathName() {
        return pathName;
    }

    @Override
    public int hashCode() {
        return pathName.hashCode();
    }

    @JavaScriptGetter("isNormalFile")
    public Boolean isNormalFile() {
        try {
            return getFileSystem().isFile2(pathName);
        } catch (final SecurityException e) {
            // Do nothing
        }
        return null;
    }

    @JavaScriptGetter("isReadable")
    public Boolean isReadable() {
        try {
            return canRead(pathName);
        } catch (final SecurityException e) {
            // Do nothing
        }
        return null;
    }

    @JavaScriptGetter("isWritable")
    public Boolean isWritable() {
        try {
            return getFileSystem().canWrite(pathName);
        } catch (final SecurityException e) {
            // Do nothing
        }
        return null;
    }

    @JavaScriptGetter("lastModified")
    public Object lastModified() {
        try {
            // Comparing with Boolean.TRUE makes both false and the null returned on denied access
            // skip the date.
            if (isReadable() == Boolean.TRUE) {
                return createNativeDate(getFileSystem().getLastModified(pathName));
            }
        } catch (final SecurityException e) {
            // Do nothing
        }

        return null;
    }

    @JavaScriptFunction
    public NativeArrayHostObject<FileHostObject> listFiles() {
        File[] files = null;
        try {
            files = getFileSystem().listFilesFiltered(pathName, null);
        } catch (final SecurityException e) {
            throwAccessError(pathName);
        }

        if (files != null) {
            final FileHostObject[] fileHostObjects = new FileHostObject[files.length];

            for (int i = 0; i < files.length; i++) {
                final FileHostObject fileHostObject = new FileHostObject(files[i].getPath());
                fileHostObject.initJavaScriptApi(getParentScope());
                fileHostObjects[i] = fileHostObject;
            }

            return createNativeArray(fileHostObjects);
        }

        handleListFilesError();

        throw new IllegalStateException("This should be unreachable");
    }

    @JavaScriptGetter("isDirectory")
    public Boolean isDirectory() {
        try {
            return isDirectory(pathName);
        } catch (final SecurityException e) {
            // Do nothing
        }
        return null;
    }

    @JavaScriptFunction
    public String readText() {
        try {
            if (StringUtils.isBlank(pathName)) {
                throwAccessError(pathName);
            }

            // Shadows the field only inside the try block; the catch blocks see the field, the
            // path as the script wrote it.
            final String pathName = getAbsolutePath(this.pathName);

            if (getFileSystem().exists(pathName)) {
                if (!isFile(pathName)) {
                    throwNotFileError(pathName);
                }
            } else {
                throwFileNotFoundError(pathName);
            }

            handleDirectoryErrorOnRead(getParentFile(pathName).getAbsolutePath());

            if (!getFileSystem().canRead(pathName)) {
                throwAccessError(pathName);
            }

            if (getFileSystem().isAtLeastTwoMegabytes(pathName)) {
                throwFileTooBigError(pathName);
            }

            final Charset charset = Charset.forName(UTF_8);
            final CharsetDecoder decoder = charset.newDecoder();
            return decoder.decode(ByteBuffer.wrap(getFileSystem().readBytes(pathName))).toString();
        } catch (final OutOfMemoryError e) {
            throwFileTooBigError(this.pathName);
        } catch (final MalformedInputException e) {
            throwInvalidFileTypeError(this.pathName);
        } catch (final FileNotFoundException e) {
            if (e.getMessage() != null && e.getMessage().contains(PERMISSION_DENIED)) {
                throwAccessError(pathName);
            }
            throwFileNotFoundError(this.pathName);
        } catch (final IOException e) {
            throwUnknownError(this.pathName, READING_THE_FILE);
        } catch (final SecurityException se) {
            throwAccessError(pathName);
        }

        // Unreachable, because of the exceptions
        return null;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void renameTo(final FileHostObject destination) {
        verifyFileCanBeRenamedTo(pathName, destination.pathName);

        try {
            if (!getFileCreator().moveFile(pathName, destination.pathName)) {
                throwIoError(IoStatusCode.UNKNOWN, String.format(RENAME_TO_UNKNOWN_CODE_ERROR_MESSAGE, this.pathName, destination.pathName));
            }
        } catch (final SecurityException e) {
            LOGGER.debug("Failed to rename file", e);
            throwAccessError(destination.pathName);
        }
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void writeContent(final UriHostObject uri) {
        try {
            final String pathName = getAbsolutePath(this.pathName);

            if (isFilePresent(pathName)) {
                verifyNormalWriteableFile(pathName);
            } else {
                verifyDirectoryIsWriteable(getParentFile(pathName).getAbsolutePath());
            }

            getFileContentUriManager().copyUriToFile(uri.uriWrapper.toString(), this.pathName);
        } catch (final CopyException ce) {
            LOGGER.error("Failed to read from {}", uri.uriWrapper, ce);
            throwIoError(IoStatusCode.FILE_NOT_FOUND, "Cannot read from URI \"" + uri.uriWrapper + "\".");
        } catch (final FileNotFoundException fnfe) {
            LOGGER.error("Failed to copy from {} to {} with FileNotFoundException", uri.uriWrapper, pathName, fnfe);
            if (fnfe.getMessage() != null && fnfe.getMessage().contains(PERMISSION_DENIED)) {
                throwAccessError(uri.uriWrapper + " and/or " + pathName);
            }
            throwIoError(IoStatusCode.UNKNOWN, String.format(COPY_TO_UNKNOWN_CODE_ERROR_MESSAGE, uri.uriWrapper, pathName));
        } catch (final IOException ioe) {
            LOGGER.error("Failed to copy from {} to {}", uri.uriWrapper, pathName, ioe);
            throwOutOfSpaceErrorIfDetected(ioe);
            throwIoError(IoStatusCode.UNKNOWN, String.format(COPY_TO_UNKNOWN_CODE_ERROR_MESSAGE, uri.uriWrapper, pathName));
        } catch (final SecurityException se) {
            LOGGER.error("Failed to copy from {} to {} with SecurityException", uri.uriWrapper, pathName, se);
            throwAccessError(uri.uriWrapper + " and/or " + pathName);
        }
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void writeText(final String text) {

        try {
            final String pathName = getAbsolutePath(this.pathName);
            if (isFilePresent(pathName)) {
                verifyNormalWriteableFile(pathName);
            } else {
                verifyDirectoryIsWriteable(getParentFile(pathName).getAbsolutePath());
            }
            getFileSystem().writeFile(text, this.pathName);
        } catch (final FileNotFoundException e) {
            if (e.getMessage() != null && e.getMessage().contains(PERMISSION_DENIED)) {
                throwAccessError(pathName);
            }
            throwFileNotFoundError(this.pathName);
        } catch (final IOException ioe) {
            throwOutOfSpaceErrorIfDetected(ioe);
            throwUnknownError(this.pathName, WRITING_THE_FILE);
        } catch (final SecurityException e) {
            throwAccessError(pathName);
        }
    }

    //
    //
    // Utility methods
    //
    //

    private static String ensurePathEndsWithSeparator(final String pathName) {
        final String fileSeparator = File.separator;
        if (pathName.endsWith(fileSeparator)) {
            return pathName;
        }
        return pathName + fileSeparator;
    }

    private String getAbsolutePath(final String pathName) {
        return getFileSystem().getFileInfo(pathName).getAbsolutePath();
    }

    private String getCanonicalPath(final String pathName) throws IOException {
        return getFileSystem().getFileInfo(pathName).getCanonicalPath();
    }

    private boolean canExecute(final String pathName) {
        return getFileSystem().getFileInfo(pathName).isExecutable();
    }

    private boolean canRead(final String pathName) {
        return getFileSystem().getFileInfo(pathName).isReadable();
    }

    private boolean canWrite(final String pathName) {
        return getFileSystem().getFileInfo(pathName).isWritable();
    }

    /**
     * Falls back to the root wrapper when the absolute path has no parent, as with "/", so callers
     * always get a directory to check.
     */
    private FileWrapper getSafeParentFile(final String pathName) {
        final FileWrapper parentFile = getParentFile(getAbsolutePath(pathName));
        return parentFile.getFile() == null ? ROOT_FILE_OPS : parentFile;
    }

    /**
     * A path that does not exist at all is blamed on its parent through handleCreateFileError.
     */
    private void handleCreateDirectoryError() {
        if (getFileSystem().exists(pathName)) {
            if (isDirectory(pathName)) {
                return;
            }

            throwNotDirectoryError(pathName);
        }
        handleCreateFileError();
    }

    /**
     * Blames the parent: a path with no parent is an access error, otherwise the parent must exist
     * and be a writable, searchable directory; if it passes, the failure is reported as UNKNOWN
     * while "creating the file".
     */
    private void handleCreateFileError() {
        final FileWrapper parent = getParentFile(pathName);

        if (parent.getFile() == null) {
            throwAccessError(pathName);
        } else {
            verifyDirectoryIsWriteable(parent.getAbsolutePath());
        }

        throwUnknownError(pathName, "creating the file");
    }

    /**
     * Checks the directory holding a file about to be read: it must exist, be a directory and be
     * readable.
     */
    private void handleDirectoryErrorOnRead(final String pathName) {
        if (isFilePresent(pathName)) {
            if (!isDirectory(pathName)) {
                throwNotDirectoryError(pathName);
            } else if (!canRead(pathName)) {
                throwAccessError(pathName);
            }
        } else {
            throwFileNotFoundError(pathName);
        }
    }

    private void handleListFilesError() {
        verifyDirectoryIsWriteable(pathName);

        throwUnknownError(pathName, "retrieving the list of files");
    }

    /**
     * Compares canonical paths, so symbolic links and ".." are resolved first. The trailing
     * separator keeps sibling prefixes from matching: from "/a/b" the prefix is "/a/b/", so
     * "/a/b/c" is a descendant while "/a/bc" and "/a/b" itself are not.
     */
    private boolean isDescendant(final String fromPath, final String toPath) throws IOException {
        final String fileSeparator = ensurePathEndsWithSeparator(getCanonicalPath(fromPath));

        return getCanonicalPath(toPath).startsWith(fileSeparator);
    }

    private boolean isDirectory(final String pathName) {
        return getFileSystem().getFileInfo(pathName).isDirectory();
    }

    private boolean isFile(final String pathName) {
        return getFileSystem().getFileInfo(pathName).isFile();
    }

    private boolean isFilePresent(final String pathName) {
        return getFileSystem().exists(pathName);
    }

    private void throwAccessError(final String pathName) {
        throwIoError(IoStatusCode.NOT_ACCESSIBLE, String.format(PATH_ACCESS_ERROR_MESSAGE, pathName));
    }

    private void throwCannotOverwrite(final String fromPath) {
        throwIoError(IoStatusCode.CANNOT_OVERWRITE, "File \"" + fromPath + "\" already exists.");
    }

    private void throwCircularCopy(final String fromPath, final String toPath) {
        throwIoError(IoStatusCode.CIRCULAR_COPY, "Circular copy attempt: \"" + fromPath + "\" to \"" + toPath + "\".");
    }

    private void throwFileNotFoundError(final String fromPath) {
        throwIoError(IoStatusCode.FILE_NOT_FOUND, String.format(FILE_NOT_FOUND_ERROR_MESSAGE, fromPath));
    }

    private void throwFileTooBigError(final String pathName) {
        throwIoError(IoStatusCode.FILE_TOO_BIG, "The path \"" + pathName + "\" points to a file that is too large to read.");
    }

    private void throwInvalidFileTypeError(final String pathName) {
        throwIoError(IoStatusCode.INVALID_FILE_TYPE, "The path \"" + pathName + "\" points to a file with an invalid file type.");
    }

    /**
     * Every error helper funnels here; the error object is built with IoErrorHostObject::new in
     * this object's parent scope, and callers rely on this call not returning.
     */
    private void throwIoError(final IoStatusCode statusCode, final String message) {
        throwMobiControlError(statusCode, message, (BaseHostObject) getParentScope(), IoErrorHostObject::new);
    }

    private void throwNotDirectoryError(final String pathName) {
        throwIoError(IoStatusCode.NOT_A_DIRECTORY, "The path \"" + pathName + "\" does not point to a directory.");
    }

    private void throwNotFileError(final String pathName) {
        throwIoError(IoStatusCode.NOT_A_NORMAL_FILE, "The path \"" + pathName + "\" does not point to a file.");
    }

    private void throwOutOfSpaceError() {
        throwIoError(IoStatusCode.OUT_OF_STORAGE, String.format(OUT_OF_STORAGE_ERROR_MESSAGE));
    }

    /**
     * Only the message text is inspected; an IOException with no message is left to the caller's
     * generic handling.
     */
    private void throwOutOfSpaceErrorIfDetected(final IOException ioe) {
        if (ioe.getMessage() != null && ioe.getMessage().contains(OUT_OF_SPACE_KEY_MSG)) {
            throwOutOfSpaceError();
        }
    }

    private void throwUnknownError(final String path, final String messageDetail) {
        throwIoError(IoStatusCode.UNKNOWN, "An unknown error occurred while " + messageDetail + " at \"" + path + "\".");
    }

    /**
     * Creating an entry needs both write and execute permission on the directory; a missing path,
     * a non-directory and missing permission each raise a distinct error, checked in that order.
     */
    private void verifyDirectoryIsWriteable(final String pathName) {
        if (!isFilePresent(pathName)) {
            throwFileNotFoundError(pathName);
        }

        if (!isDirectory(pathName)) {
            throwNotDirectoryError(pathName);
        }

        if (!canWrite(pathName) || !canExecute(pathName)) {
            throwAccessError(pathName);
        }
    }

    /**
     * The descendant check resolves canonical paths and can throw IOException, which copyTo maps
     * through its IOException handler.
     */
    private void verifyFileCanBeCopiedTo(final String fromPath, final String toPath) throws IOException {
        verifyFileCanBeCopiedToOrRenamedTo(fromPath, toPath);

        if (isDescendant(fromPath, toPath)) {
            throwCircularCopy(fromPath, toPath);
        }
    }

    /**
     * Order: source exists, source readable, destination parent writable, destination absent, so
     * an overwrite is refused only once the parent has passed.
     */
    private void verifyFileCanBeCopiedToOrRenamedTo(final String fromPath, final String toPath) {
        verifyFileExists(fromPath, false);
        verifyFileIsReadable(fromPath);

        verifyDirectoryIsWriteable(getSafeParentFile(toPath).getPath());

        verifyFileExists(toPath, true);
    }

    private void verifyFileCanBeRenamedTo(final String fromPath, final String toPath) {
        verifyFileCanBeCopiedToOrRenamedTo(fromPath, toPath);

        final FileWrapper parentDirectory = getParentFile(getAbsolutePath(pathName));

        if (parentDirectory.getFile() == null || !parentDirectory.isWritable() || !parentDirectory.isExecutable()) {
            throwAccessError(this.pathName);
        }
    }

    /**
     * With shouldNotExist true the path must be absent (CANNOT_OVERWRITE otherwise); with false it
     * must be present (FILE_NOT_FOUND otherwise).
     */
    private void verifyFileExists(final String pathName, final boolean shouldNotExist) {
        if (shouldNotExist && isFilePresent(pathName)) {
            throwCannotOverwrite(pathName);
        } else if (!shouldNotExist && !isFilePresent(pathName)) {
            throwFileNotFoundError(pathName);
        }
    }

    private void verifyFileIsReadable(final String pathName) {
        if (!canRead(pathName)) {
            throwAccessError(pathName);
        }
    }

    private void verifyNormalWriteableFile(final String pathName) {
        if (getFileSystem().exists(pathName)) {
            if (isDirectory(this.pathName)) {
                throwNotFileError(pathName);
            }
            if (!canWrite(this.pathName)) {
                throwAccessError(this.pathName);
            }
        } else {
            throwFileNotFoundError(pathName);
        }
    }

    /**
     * Collaborators come from the prototype, so the object must be attached to a
     * BaseFilePrototypeHostObject prototype before any file operation; getFileContentUriManager
     * further requires a FilePrototypeHostObject.
     */
    private FileStoreApi getFileSystem() {
        return ((BaseFilePrototypeHostObject) getPrototype()).getFileSystem();
    }

    private CertificateStorage getFileCopier() {
        return ((BaseFilePrototypeHostObject) getPrototype()).getFileCopier();
    }

    private UriCopier getFileContentUriManager() {
        return ((FilePrototypeHostObject) getPrototype()).getFileContentUriManager();
    }

    private FileOperationsApi getFileCreator() {
        return ((BaseFilePrototypeHostObject) getPrototype()).getFileCreator();
    }
}
