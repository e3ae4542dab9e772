/*
 * Copies a source path to a destination after splitting the source into a folder and a name
 * pattern. The constructor chooses between two modes. A literal file name keeps destPattern set,
 * and execute copies that one file through copyFiltered. A directory or a '*'/'?' mask leaves
 * destPattern null, and execute walks the folder with copyDirectory, copying only entries whose
 * names the PatternFilter accepts. validate runs inside the constructor and may create destination
 * folders or throw before any copy starts.
 */
package app.util2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import app.text.Joiner2;

/**
 * Copies a single file, a directory or the files matching a mask into a destination.
 */
class FileCopyOperation {
    private final String sourcePath;
    /**
     * Regular expression for names to copy: ".*" for a directory source, the literal file name, or
     * the mask converted by globToRegex.
     */
    private final String sourcePattern;
    private final String destPath;
    /**
     * Target file name for a single-file copy; null selects directory mode in execute.
     */
    private final String destPattern;

    private final FileStoreApi fileSystem;
    private final FileOperationsApi fileOperations;

    private final PatternFilter filter;

    FileCopyOperation(String source,
                      String dest,
                      FileStoreApi fileSystem,
                      FileOperationsApi fileOperations) throws IOException {
        this.fileSystem = fileSystem;
        this.fileOperations = fileOperations;
        final FileWrapper sourceInfo = fileSystem.getFileInfo(source);
        final FileWrapper destInfo = fileSystem.getFileInfo(dest);

        if (sourceInfo.isDirectory()) {
            sourcePath = source;
            sourcePattern = ".*";
        } else {
            sourcePath = sourceInfo.getParentPath();
            sourcePattern = isLiteral(sourceInfo.getName())
                    ? sourceInfo.getName() : globToRegex(sourceInfo.getName());
        }

        // ".*" and converted masks contain '*', so only a literal file name reaches this branch.
        if (isLiteral(sourcePattern)) {
            // An existing directory or a trailing separator keeps the source name inside dest, so
            // "/c/" receives "f.txt". Otherwise dest's own last part becomes the new name, so
            // "/c/g.txt" copies to "g.txt" in "/c".
            if ((destInfo.exists2() && destInfo.isDirectory()) || dest.endsWith(File.separator)) {
                destPattern = sourcePattern;
                destPath = dest;
            } else {
                destPattern = destInfo.getName();
                destPath = destInfo.getParentPath();
            }
        } else {
            destPattern = null;
            destPath = dest;
        }

        validate();

        filter = new PatternFilter(sourcePattern);
    }

    private void validate() throws IOException {
        if (sourcePath == null) {
            throw new IOException("Incorrect source directory");
        }

        if (destPath == null) {
            throw new IOException("Incorrect destination directory");
        }

        // Only the source folder is checked here, not the literal file inside it.
        if (!fileSystem.getFileInfo(sourcePath).exists2()) {
            throw new IOException(String.format("Source folder '%s' does not exist", sourcePath));
        }

        final FileWrapper destInfo = fileSystem.getFileInfo(destPath);
        if (isLiteral(destPath) && isLiteral(sourcePattern)) {
            destInfo.getParentWrapper().mkdirs();
        }

        if (isLiteral(sourcePattern) && destInfo.isDirectory()) {
            destInfo.mkdirs();
        }

        if (!isLiteral(sourcePattern)) {
            // A mask can match many files, so an existing plain file as the destination is
            // rejected.
            if (isLiteral(destPath) && destInfo.exists2() && destInfo.isFile()) {
                throw new IOException("Cannot copy multiple files into single destination");
            }
        }
    }

    private void copyDirectory(String sourcePath, String destPath) throws IOException {
        ensureFolder(fileSystem.getFileInfo(destPath));

        final FileWrapper sourceInfo = fileSystem.getFileInfo(sourcePath);

        // The same filter applies at every level, so with a mask a subdirectory is entered only
        // when its own name matches too.
        for (final FileWrapper file : sourceInfo.listFiles(filter)) {
            final String fileName = file.getName();
            if (file.isDirectory()) {
                // Subdirectories recurse with their absolute path, while files are joined from
                // sourcePath and the name.
                copyDirectory(file.getAbsolutePath(), Joiner2.on(File.separator).join(destPath, fileName));
            } else {
                final String sourceFile = Joiner2.on(File.separator).join(sourcePath, fileName);
                final String destFile = Joiner2.on(File.separator).join(destPath, fileName);
                fileOperations.copyFile(sourceFile, destFile);
            }
        }
    }

    private void copyFiltered() throws IOException {
        final FileWrapper destInfo = fileSystem.getFileInfo(destPath);
        ensureFolder(destInfo);
        fileOperations.copyFile(Joiner2.on(File.separator).join(sourcePath, sourcePattern),
                Joiner2.on(File.separator).join(destPath, destPattern));
    }

    private static boolean isLiteral(String pattern) {
        return !pattern.contains("*") && !pattern.contains("?");
    }

    private static void ensureFolder(FileWrapper wrapper) throws IOException {
        if (!wrapper.exists2()) {
            if (!wrapper.mkdirs()) {
                throw new IOException(String.format("Cannot create folder '%s'", wrapper.getAbsolutePath()));
            }
        }
    }

    /**
     * '.' is escaped, '?' becomes "(?:.)", and '*' becomes ".*". For example, "a?c*" becomes "a(?:.)c.*".
     */
    private static String globToRegex(String glob) {
        return glob.replaceAll("\\.", "\\\\.").replaceAll("\\?", "(?:.)").replaceAll("\\*", ".*");
    }

    void execute() throws IOException {
        if (destPattern == null) {
            copyDirectory(sourcePath, destPath);
        } else {
            copyFiltered();
        }
    }

    private static final class PatternFilter implements FilenameFilter {
        private final Pattern pattern;

        private PatternFilter(String pattern) {
            this.pattern = Pattern.compile(pattern);
        }

        @Override
        public boolean accept(File dir, String name) {
            // matches() needs the whole name to match, so ".*\.txt" accepts "a.txt" but not
            // "a.txt.bak".
            return pattern.matcher(name).matches();
        }
    }
}
