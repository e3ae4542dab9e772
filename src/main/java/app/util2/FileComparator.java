/*
 * Compares two files or directory trees and reports TRUE, FALSE or NULL, where NULL means some
 * entry could not be read. compare handles null arguments first, then runs the five ComparisonStep
 * checks in array order, and the first one to return a non-null result decides. When all checks
 * pass, it either walks both directories, calling compare again for each entry pair, or compares
 * the two files byte by byte. No state is shared between calls.
 */
package app.util2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileComparator {
    /**
     * Value that read() returns at end of stream; streamsEqual uses it as the end marker.
     */
    static final int NOT_FOUND = -1;

    private static final Logger log = LoggerFactory.getLogger(FileComparator.class);

    /**
     * Order matters: existence is tested before type, readability and length, and the
     * canonical-path check runs last, so the same file reached through two paths but unreadable
     * yields NULL rather than TRUE.
     */
    private static final ComparisonStep[] COMPARATORS = new ComparisonStep[]{
            FileComparator::checkExists,
            FileComparator::checkDirectoryMismatch,
            FileComparator::checkReadable,
            FileComparator::checkLength,
            FileComparator::checkSameFile
    };

    /**
     * NULL is the "could not tell" answer from checkReadable, and compareDirectories carries it up
     * to the caller.
     */
    public enum CompareResult {
        TRUE, FALSE, NULL
    }

    @FunctionalInterface
    private interface ComparisonStep {
        /**
         * Returns a decision, or null to pass the pair on to the next step.
         */
        CompareResult check(File oneFile, File anotherFile) throws IOException;
    }

    public static CompareResult compare(File oneFile, File anotherFile) throws IOException {
        // Two null arguments count as equal; exactly one null counts as different.
        if (oneFile == null && anotherFile == null) {
            return CompareResult.TRUE;
        }

        if (oneFile == null || anotherFile == null) {
            return CompareResult.FALSE;
        }
        for (final ComparisonStep method : COMPARATORS) {
            final CompareResult result = method.check(oneFile, anotherFile);
            if (result != null) {
                return result;
            }
        }
        // Both sides are directories here or both are files, because checkDirectoryMismatch has
        // already returned FALSE for a mixed pair.
        if (oneFile.isDirectory()) {
            return compareDirectories(oneFile, anotherFile);
        } else {
            return compareFileContents(oneFile, anotherFile);
        }
    }

    private static CompareResult checkSameFile(File oneFile, File anotherFile) throws IOException {
        if (oneFile.getCanonicalFile().equals(anotherFile.getCanonicalFile())) {
            log.warn(
                    "Arguments refer to the same file. "
                            + "oneFile.getCanonicalPath()='{}', anotherFile.getCanonicalPath()='{}'",
                    oneFile.getCanonicalPath(), anotherFile.getCanonicalPath());
            return CompareResult.TRUE;
        }
        return null;
    }

    private static CompareResult checkLength(File oneFile, File anotherFile) {
        if (!oneFile.isDirectory() && !anotherFile.isDirectory()) {
            final long oneFileLength = oneFile.length();
            final long anotherFileLength = anotherFile.length();
            if (oneFileLength != anotherFileLength) {
                log.warn("Arguments refer to the same file. oneFile.length()='{}', anotherFile.length()='{}'.", oneFileLength, anotherFileLength);
                return CompareResult.FALSE;
            }
        }
        return null;
    }

    private static CompareResult checkDirectoryMismatch(File oneFile, File anotherFile) {
        boolean oneFileIsDirectory = oneFile.isDirectory();
        boolean anotherFileIsDirectory = anotherFile.isDirectory();
        // True when exactly one of the two is a directory; two directories or two files pass
        // through.
        if ((!oneFileIsDirectory || !anotherFileIsDirectory) && (oneFileIsDirectory || anotherFileIsDirectory)
        ) {
            log.warn("Can't compare a directory with a file. oneFile.isDirectory()='{}', anotherFile.isDirectory()='{}'",
                    oneFileIsDirectory, anotherFileIsDirectory);
            return CompareResult.FALSE;
        }
        return null;
    }

    private static CompareResult checkReadable(File oneFile, File anotherFile) {
        boolean oneFileCanRead = oneFile.canRead();
        boolean anotherFileCanRead = anotherFile.canRead();
        if (!oneFileCanRead || !anotherFileCanRead) {
            log.warn("One of the files cannot be read. oneFile.canRead()='{}', anotherFile.canRead()='{}'",
                    oneFileCanRead, anotherFileCanRead);
            return CompareResult.NULL;
        }
        return null;
    }

    private static CompareResult checkExists(File oneFile, File anotherFile) {
        boolean oneFileExists = oneFile.exists();
        boolean anotherFileExists = anotherFile.exists();
        if (!oneFileExists || !anotherFileExists) {
            log.warn("One of the files does not exist. oneFile.exists()='{}', anotherFile.exists()='{}'",
                    oneFileExists, anotherFileExists);
            return CompareResult.FALSE;
        }
        return null;
    }

    private static CompareResult compareDirectories(File oneFile, File anotherFile) throws IOException {
        File[] files1 = oneFile.listFiles();
        File[] files2 = anotherFile.listFiles();

        // A null listing or differing entry counts end the comparison as FALSE; two empty
        // directories fall through the loop and give TRUE.
        if (files1 == null || files2 == null || files1.length != files2.length) {
            return CompareResult.FALSE;
        }

        // Sorting both listings lines entries up in path order so names can be matched index by
        // index; a name mismatch at any index means the sets of names differ.
        Arrays.sort(files1);
        Arrays.sort(files2);

        CompareResult result = CompareResult.TRUE;
        for (int i = 0; i < files1.length; i++) {
            if (!files1[i].getName().equals(files2[i].getName())) {
                return CompareResult.FALSE;
            }
            // FALSE returns at once, while NULL is only remembered so that a later FALSE can still
            // win; for example, entries giving TRUE, NULL, TRUE end as NULL.
            final CompareResult entryResult = compare(files1[i], files2[i]);
            if (entryResult == CompareResult.FALSE) {
                return CompareResult.FALSE;
            }
            if (entryResult == CompareResult.NULL) {
                result = CompareResult.NULL;
            }
        }

        return result;
    }

    private static CompareResult compareFileContents(File oneFile, File anotherFile) throws IOException {

        try (InputStream input1 = new BufferedInputStream(new FileInputStream(oneFile));
             InputStream input2 = new BufferedInputStream(new FileInputStream(anotherFile))) {

            return streamsEqual(input1, input2) ? CompareResult.TRUE : CompareResult.FALSE;
        }
    }

    static boolean streamsEqual(InputStream stream1, InputStream stream2) throws IOException {
        int valRead = stream1.read();
        // Reads one byte from each stream per step and stops at the first difference.
        while (NOT_FOUND != valRead) {
            if (valRead != stream2.read()) {
                return false;
            }
            valRead = stream1.read();
        }
        // stream1 is exhausted here, so the streams match only if stream2 is too; for example,
        // "ab" against "abc" reads 'c' from stream2 and returns false.
        return stream2.read() == -1;
    }
}
