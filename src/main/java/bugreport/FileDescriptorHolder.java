/*
 * Holds at most one read-only ParcelFileDescriptor opened through the content resolver and hands
 * out its raw FileDescriptor. ReportPreparer uses it in try-with-resources, so close releases the
 * descriptor after copying; close does nothing when nothing is open.
 */
package bugreport;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.common.base.Optional;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

class FileDescriptorHolder implements AutoCloseable {

    private static final String readMode = "r";

    private Optional<ParcelFileDescriptor> descriptor = Optional.absent();

    /**
     * A null from openFileDescriptor yields absent rather than an error, while a missing target
     * raises FileNotFoundException to the caller.
     */
    Optional<FileDescriptor> openDescriptor(Context context, Uri uri) throws FileNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();

        descriptor = Optional.fromNullable(contentResolver.openFileDescriptor(uri, readMode));

        if (descriptor.isPresent()) {
            return Optional.of(descriptor.get().getFileDescriptor());
        }

        return Optional.absent();
    }

    @Override
    public void close() throws Exception {
        if (descriptor.isPresent()) {
            descriptor.get().close();
            descriptor = Optional.absent();
        }
    }
}
