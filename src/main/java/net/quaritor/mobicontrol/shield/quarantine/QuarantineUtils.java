/*
 * Moves a file into a quarantine directory and back out again using a simple container format: the
 * UTF-8 text of the file's MD5 hash, followed by the file's raw bytes. Each container is stored
 * under a random 20-character name with a ".bdq" extension. quarantineApp drives the main path: it
 * hashes the file, writes the container, replaces any earlier storage record and cached path for
 * the same package, notifies the listener, and then deletes the original. restoreContent and
 * verifyIntegrityOfQuarantinedFile undo the format by skipping exactly the header's byte count, so
 * the header encoding and the skip length must stay in step.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import app.storage2.FileOperationsApi;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Random;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigCache;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuarantineUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuarantineUtils.class);

    /**
     * Length of generated names; with 36 possible symbols per position a clash is unlikely, and
     * when one does occur quarantineFile gives up rather than overwrite.
     */
    private static final int NAME_LENGTH = 20;
    private static final String EXTENSION = ".bdq";
    private static final String ENCODING = "UTF-8";
    private static final int BUFFER_SIZE = 8192;

    private static String generateFileName() {
        StringBuilder builder = new StringBuilder();
        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
        Random random = new SecureRandom();
        while (builder.length() < NAME_LENGTH) {
            // nextDouble is in [0, 1), so the product truncates to 0..35 and never overruns the
            // 36-symbol alphabet; for example, 0.999 * 36 = 35.96 gives index 35.
            int index = (int) (random.nextDouble() * alphabet.length);
            builder.append(alphabet[index]);
        }
        return builder.toString();
    }

    private static void scrambleFile(final File source, final File destination, String hash) throws IOException {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            outputStream = new FileOutputStream(destination);
            // The hash text is written first as a header, and readers find the payload by skipping
            // its byte length, for example 32 bytes for the hex MD5 from getHash.
            outputStream.write(hash.getBytes(ENCODING));
            inputStream = new FileInputStream(source);
            byte[] buffer = new byte[BUFFER_SIZE];

            int length = inputStream.read(buffer);
            // read returns -1 only at end of stream, so the loop copies every chunk up to then.
            while (length >= 0) {
                outputStream.write(buffer, 0, length);
                length = inputStream.read(buffer);
            }
            outputStream.flush();
        } finally {
            // Both streams are closed on success and on failure, and a close error does not
            // replace an exception thrown by the copy.
            StreamUtils.closeQuietly(outputStream);
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns the new container file, or null when the quarantine directory cannot be made or the
     * random name is already taken; quarantineApp turns that null into an IOException.
     */
    public File quarantineFile(final File file, String quarantineLocation, String hash) throws IOException {
        File destination = new File(quarantineLocation);
        if (!destination.exists()) {
            // mkdir creates only the last path element, so the parent of quarantineLocation must
            // already exist.
            boolean created = destination.mkdir();
            if (!created) {
                return null;
            }
        }
        String quarantinedFileName = generateFileName();
        destination = new File(quarantineLocation + File.separator + quarantinedFileName + EXTENSION);
        // createNewFile creates the file atomically and returns false for an existing name, so an
        // existing quarantined file is never overwritten.
        if (destination.createNewFile()) {
            scrambleFile(file, destination, hash);
            return destination;

        }
        return null;
    }

    /**
     * Copies everything after the first length bytes of quarantinedFile into a new file at
     * destinationName and returns it; when that file already exists, it returns null without
     * copying.
     */
    public File restoreContent(File quarantinedFile, int length, String destinationName) throws IOException {
        File destination = new File(destinationName);
        if (!destination.getParentFile().exists() && destination.getParentFile().mkdirs()) {
            LOGGER.debug("{} directory created", destination.getParentFile());
        }
        if (destination.createNewFile()) {
            RandomAccessFile randomAccessFile = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(destination);
                randomAccessFile = new RandomAccessFile(quarantinedFile, "r");
                // Skips the hash header written by scrambleFile, so length must be the header's
                // byte count, not its character count.
                randomAccessFile.seek(length);
                byte[] buffer = new byte[BUFFER_SIZE];
                int position = randomAccessFile.read(buffer);
                // Stops at end of file, where read returns -1.
                while (position > 0) {
                    fileOutputStream.write(buffer, 0, position);
                    position = randomAccessFile.read(buffer);
                }
            } finally {
                StreamUtils.closeQuietly(randomAccessFile);
                StreamUtils.closeQuietly(fileOutputStream);
            }

        } else {
            LOGGER.debug("{} file cannot be created", destination);
            return null;
        }
        return destination;
    }

    /**
     * Copies the installed package's public APK to destinationDir/<packageName>.apk and returns
     * that file, or logs and returns null when the package is not installed or the copy fails.
     */
    public File extractApk(String packageName, String destinationDir, PackageManager packageManager, FileOperationsApi fileOperations) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String source = applicationInfo.publicSourceDir;
            File destination = new File(destinationDir + File.separator + packageName + ".apk");
            fileOperations.copyFile(source, destination.getAbsolutePath());
            return destination;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("package not found", e);
        } catch (IOException e) {
            LOGGER.error("file cannot be copied", e);
        }
        return null;
    }

    public String getHash(File file) throws IOException {
        // Guava's HashCode.toString gives lowercase hex, so the result is always 32 characters for
        // MD5.
        HashCode hashCode = Files.hash(file, Hashing.md5());
        return hashCode.toString();
    }

    /**
     * A failed delete is only logged, never thrown, so callers can use this in cleanup paths.
     */
    public void deleteFile(final File file) {
        boolean deleted = file.delete();
        LOGGER.debug("file {} has been deleted {}", file, deleted);
    }

    /**
     * Does nothing for a null item; otherwise it removes the file, the storage record and the
     * cached path, and the last two are removed even when the file cannot be deleted.
     */
    public void deleteQuarantinedItem(AntivirusQuarantinedItem antivirusQuarantinedItem,
                                      AntivirusQuarantineStorage antivirusQuarantineStorage, AntivirusConfigCache antivirusConfigCache) {
        if (antivirusQuarantinedItem != null) {
            String quarantinedLocation = antivirusQuarantinedItem.getQuarantinedLocation();
            if (new File(quarantinedLocation).delete()) {
                LOGGER.debug("existing quarantined item is deleted: {}", quarantinedLocation);
            }
            antivirusQuarantineStorage.deleteQuarantinedItem(antivirusQuarantinedItem);
            antivirusConfigCache.removeQuarantinedPath(quarantinedLocation);
        }
    }

    public void quarantineApp(final File file, final QuarantineListener quarantineListener, final MalwareApplication malwareApplication,
                              AntivirusConfigStorage antivirusConfigStorage, AntivirusQuarantineStorage antivirusQuarantineStorage,
                              AntivirusConfigCache antivirusConfigCache) {
        try {
            // The hash is computed first because it becomes both the container header and the hash
            // in the record.
            String hash = getHash(file);

            File quarantinedFile = quarantineFile(file, antivirusConfigStorage.get().getQuarantineLocation(), hash);
            if (quarantinedFile == null) {
                throw new IOException("quarantined file cannot be created");
            }
            String quarantinedPath = quarantinedFile.getAbsolutePath();
            AntivirusQuarantinedApplication quarantinedApp = new AntivirusQuarantinedApplication(
                    malwareApplication.getPackageName(),
                    malwareApplication.getApplicationName(), hash, quarantinedPath,
                    malwareApplication.getThreatInfo());
            // Any earlier quarantine of the same package is removed before the new record is
            // inserted, so storage and cache keep one entry for it.
            deleteQuarantinedItem(antivirusQuarantineStorage.getQuarantinedApplication(malwareApplication.getPackageName()),
                    antivirusQuarantineStorage, antivirusConfigCache);
            antivirusQuarantineStorage.insertQuarantinedApp(quarantinedApp);
            antivirusConfigCache.addQuarantinedPath(quarantinedPath);
            quarantineListener.onQuarantineComplete(malwareApplication);
        } catch (IOException e) {
            // Only IOException reaches the failure callback, which covers hashing errors and a
            // container that could not be created or written.
            quarantineListener.onQuarantineFailure(malwareApplication, e);
        } finally {
            // Runs on every outcome, including a failed quarantine, so the original file is
            // removed either way.
            deleteFile(file);
        }
    }

    /**
     * Restores the payload to a temporary file in the cache directory, hashes it, and compares
     * that hash with the given hash text; true means the payload still matches.
     */
    public boolean verifyIntegrityOfQuarantinedFile(File file, String hashedDataFromQuarantinedFile, Context context) throws IOException {
        File tempFile = new File(context.getCacheDir(), generateFileName());
        // restoreContent refuses an existing destination, so a leftover file with the same random
        // name is removed first.
        if (tempFile.exists()) {
            deleteFile(tempFile);
        }
        // The skip length is the UTF-8 byte count of the hash, matching how scrambleFile wrote it;
        // a 32-character hex hash gives 32.
        restoreContent(file, hashedDataFromQuarantinedFile.getBytes(ENCODING).length, tempFile.getAbsolutePath());
        String hash = getHash(tempFile);
        deleteFile(tempFile);
        // The comparison is exact and case-sensitive.
        return hash.equals(hashedDataFromQuarantinedFile);
    }
}
