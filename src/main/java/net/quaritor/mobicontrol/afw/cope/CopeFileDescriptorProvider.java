package net.quaritor.mobicontrol.afw.cope;

import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.Messages;

/**
 * Receives a file from the work profile's agent (a debug report, a script): hands it the write end
 * of a pipe, copies what comes out of the other end to the path (its tokens, such as %tmp%,
 * expanded) and, once the profile closes the pipe, announces the file on COPE_FILE_TRANSFER with
 * its path as "file_name".
 */
public class CopeFileDescriptorProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeFileDescriptorProvider.class);
    private static final int BUFFER_SIZE = 1024;

    private final PathProvider pathProvider;
    private final MessageBus messageBus;

    @Inject
    public CopeFileDescriptorProvider(PathProvider pathProvider, MessageBus messageBus) {
        this.pathProvider = pathProvider;
        this.messageBus = messageBus;
    }

    /**
     * The pipe's write end, or null when no pipe can be made.
     */
    public ParcelFileDescriptor getFileDescriptor(String path) {
        final String target = pathProvider.expandPathTokens(path);
        final ParcelFileDescriptor[] pipe;
        try {
            pipe = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            LOGGER.error("Cannot open a pipe for {}", target, e);
            return null;
        }
        new Thread(() -> receive(pipe[0], target), "cope-file-transfer").start();
        return pipe[1];
    }

    private void receive(ParcelFileDescriptor source, String target) {
        try (InputStream input = new ParcelFileDescriptor.AutoCloseInputStream(source);
             OutputStream output = new FileOutputStream(target)) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            for (int length = input.read(buffer); length > 0; length = input.read(buffer)) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to receive {}", target, e);
            return;
        }
        final MessageBundle extras = new MessageBundle();
        extras.putString("file_name", target);
        messageBus.post(Message2.create(Messages.BroadcastAction2.COPE_FILE_TRANSFER, extras));
    }
}
