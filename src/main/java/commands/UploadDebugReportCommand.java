/*
 * Uploads a debug report given as a content URI. execute opens the URI read-only through the
 * ContentResolver and copies its bytes into a temporary-directory file named after the URI's last
 * path segment. It then hands that file to DebugReportUploader; if the upload reports failure, the
 * file is copied to the SD card root instead. In both cases the temporary copy is deleted
 * afterwards, and only a successful upload yields OK.
 */
package commands;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.storage2.PathProvider;
import app.support.sftp.DebugReportUploader;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads Debug Report
 */
public class UploadDebugReportCommand implements CommandRunner {
    public static final String COMMAND_NAME = "upload_debug_report";

    private static final Logger LOGGER = LoggerFactory.getLogger(UploadDebugReportCommand.class);

    private final Context context;
    private final DebugReportUploader uploader;
    private final PathProvider storage;

    @Inject
    UploadDebugReportCommand(final Context context, final DebugReportUploader uploader, final PathProvider storage) {
        this.context = context;
        this.uploader = uploader;
        this.storage = storage;
    }

    private static boolean deleteFile(final File file) {
        return file.exists() && file.delete();
    }

    private static String lastPathSegment(String path) {
        final String[] fragments = path.split("/");
        return fragments[fragments.length - 1];
    }

    /**
     * Plain concatenation, so getTmpDirectory() must end with a separator: "/tmp/" plus
     * "report.zip" gives "/tmp/report.zip".
     */
    private String resolveStoragePath(String fileNamePreserved) {
        return storage.getTmpDirectory() + fileNamePreserved;
    }

    /**
     * Copies rather than moves, and the source is removed by the finally block in execute; a
     * missing file is skipped without error.
     */
    private void moveToStorage(File file) throws IOException {
        if (file.exists()) {
            StreamUtils.copyFile(file, new File(storage.getSdcardRoot(), file.getName()));
        }
    }

    private File copyDescriptorToFile(final ParcelFileDescriptor descriptor, final String fileNamePreserved)
            throws IOException {
        final String targetFullPath = resolveStoragePath(fileNamePreserved);

        // Both streams are closed here, but the descriptor stays open until the caller's
        // try-with-resources closes it; an existing file at the target path is overwritten.
        try (
                FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor());
                FileOutputStream fileOutputStream = new FileOutputStream(targetFullPath)
        ) {
            StreamUtils.copyStream(fileInputStream, fileOutputStream);
        }

        return new File(targetFullPath);
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        // Exactly one argument, the URI, is accepted; a null array also fails here.
        if (arguments == null || arguments.length != 1) {
            LOGGER.error("Improper arguments passed to {}", COMMAND_NAME);
            return ScriptResult.FAILED;
        }

        ScriptResult result = ScriptResult.FAILED;
        String argumentString = arguments[0];
        Uri uri = Uri.parse(argumentString);

        // openFileDescriptor can return null as well as throw, so both cases are handled below.
        try (ParcelFileDescriptor inputFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (inputFileDescriptor == null) {
                LOGGER.error("Could not open the file given!");
            } else {
                final String toBeUploadedFileName = lastPathSegment(argumentString);
                final File fileToUpload = copyDescriptorToFile(inputFileDescriptor, toBeUploadedFileName);

                try {
                    // Only a true return from upload sets OK; on false the SD card copy runs, and
                    // result stays FAILED even if that copy succeeds.
                    if (uploader.upload(fileToUpload.getPath(),
                            toBeUploadedFileName)) {
                        result = ScriptResult.OK;
                    } else {
                        //Copy to SD Card
                        moveToStorage(fileToUpload);
                    }
                } finally {
                    // Runs whether the upload succeeds, fails or throws, and also when the SD card
                    // copy throws, so the temporary file does not stay behind.
                    deleteFile(fileToUpload);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own message; either case leaves result FAILED.
            LOGGER.error("Was not able to find the file given!", e);
        } catch (IOException e) {
            LOGGER.error("A I/O exception occurred!", e);
        }

        return result;
    }
}
