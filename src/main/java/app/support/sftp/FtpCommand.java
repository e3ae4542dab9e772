package app.support.sftp;

import com.google.inject.Inject;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import app.download2.ResourceManagerProcessor;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.shareddevice.errors.SharedDeviceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "ftp URL PATH": downloads from the ftp:// URL (user and password, if any, in the URL), replacing
 * what is there: into the local file, or, when PATH is a directory, the files that the URL's last
 * segment (a name or a wildcard) matches, each under its own name.
 */
public class FtpCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(FtpCommand.class);
    private static final int TIMEOUT_MS = 60 * 1000;

    private final ResourceManagerProcessor downloads;

    @Inject
    public FtpCommand(final ResourceManagerProcessor downloads) {
        this.downloads = downloads;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        if (arguments.length < 2) {
            LOG.error("ftp needs an ftp:// URL and a local file");
            return ScriptResult.FAILED;
        }
        try {
            final URI uri = new URI(arguments[0]);
            if (!"ftp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
                LOG.error("ftp: {} is no ftp:// URL", arguments[0]);
                return ScriptResult.FAILED;
            }
            final File target = new File(arguments[1]);
            downloads.openDownload(uri, false, true).download(target, TIMEOUT_MS);
            return ScriptResult.OK;
        } catch (final URISyntaxException | SharedDeviceException e) {
            LOG.error("ftp {} to {} failed", arguments[0], arguments[1], e);
            return ScriptResult.FAILED;
        }
    }
}
