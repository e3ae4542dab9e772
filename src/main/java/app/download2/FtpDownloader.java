/*
 * Downloads files from an FTP server with Apache Commons Net, supplying the fetchSize and transfer
 * steps that AbstractDownloader.download calls in that order. fetchSize connects, lists the URI
 * path and stores the summed file sizes as the total size. transfer picks a mode by the local
 * target: an existing directory gets a wildcard match in the remote directory, optionally
 * recursing into subdirectories, and any other path gets the listed remote path fetched into that
 * one file. Each operation opens its own client through connect and closes it with
 * disconnectQuietly. Progress reaches listeners through the shared downloadTotal field and the
 * copy-stream listener.
 */
package app.download2;

import com.google.common.base.Optional;

import app.util2.UriUtils;
import app.util2.StringUtils;
import app.util2.StreamUtils;

import app.agent2.StorageSpaceProvider;
import app.netinfo.ConnectivityState;
import app.shareddevice.errors.CertificateException2;
import app.shareddevice.errors.ConfigurationException;
import app.shareddevice.errors.PolicyException;
import app.shareddevice.errors.ProcessingException;
import app.shareddevice.errors.SharedDeviceException;
import app.shareddevice.errors.StorageException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class is responsible for downloading binaries from a ftp repository If used username and password should be
 * marged together into uri
 *
 */
public class FtpDownloader extends AbstractDownloader {

    /**
     * Applied only as the data-connection timeout in connect: 60 * 1000 = 60000 ms.
     */
    private static final int CONNECT_TIMEOUT = 60 * 1000;
    /**
     * 102400 bytes (100 * 1024), passed to the client as its buffer size after login.
     */
    private static final int BUFFER_SIZE = (int) (100 * 1024L);
    private static final String ROOT_DIR = "/";
    private static final String PATH_SEPARATOR = "/";
    /**
     * Listings use this relative prefix, so their result depends on the working directory set just
     * before them.
     */
    private static final String CURRENT_DIR_PREFIX = "./";
    /**
     * User name and password used when the URI carries no user info; see getUserName and
     * getPassword.
     */
    private static final String DEFAULT_USER = "anonymous";
    private static final String DEFAULT_PASSWORD = "anonymous@domain.com";
    private static final Logger LOG = LoggerFactory.getLogger(FtpDownloader.class);

    /**
     * Summed size of the latest listing. Each directory level overwrites it, and progressListener
     * reads it, so progress events report the total of the directory currently being processed.
     */
    private long downloadTotal;
    /**
     * The event variant only logs. The long variant also sends DOWNLOAD_PROGRESS with the current
     * downloadTotal and the bytes copied so far in the current retrieval.
     */
    private final CopyStreamListener progressListener = new CopyStreamListener() {
        @Override
        public void bytesTransferred(final CopyStreamEvent event) {
            getLogger().debug("[dm][{}]Download total {} bytes. transfered {} bytes",
                Thread.currentThread().getName(), event.getTotalBytesTransferred(),
                event.getBytesTransferred());
        }

        @Override
        public void bytesTransferred(final long totalBytesTransferred, final int bytesTransferred, final long streamSize) {
            getLogger().debug("[dm][{}]Download total {} bytes. transfered {} bytes",
                Thread.currentThread().getName(), totalBytesTransferred, bytesTransferred);
            notifyListeners(DownloadEvent.DOWNLOAD_PROGRESS, getDownloadTotal(FtpDownloader.this), totalBytesTransferred);
        }
    };
    /**
     * recursive is read only by downloadFilesInto; overwrite also decides in downloadFromUri
     * whether an existing local file is replaced.
     */
    private final boolean recursive;
    private final boolean overwrite;

    /**
     * @param uri                 resource location, which may be as follows:
     *                            <br/>
     *                            <code>ftp://[MyUsername:password@]ftp.example:port1/data/subfolder/myfile.*</code>
     *                            <br/>
     * @param diskSpaceChecker    helps to aware available space
     * @param networkMonitor      helps to aware if network available
     * @param isRecursiveDownload is recursive download
     */
    public FtpDownloader(final URI uri, final StorageSpaceProvider diskSpaceChecker, final ConnectivityState networkMonitor,
                         final boolean isRecursiveDownload, final boolean isOverwrite) {
        super(uri, diskSpaceChecker, networkMonitor);
        this.recursive = isRecursiveDownload;
        this.overwrite = isOverwrite;
    }

    /**
     * Non-recursive, and files already up to date locally are kept.
     */
    public FtpDownloader(final URI uri, final StorageSpaceProvider diskSpaceChecker, final ConnectivityState networkMonitor) {
        this(uri, diskSpaceChecker, networkMonitor, false, false);
    }

    private static File getParentDir(final String path) {
        String parentPath = path;
        final File file = new File(parentPath);
        int pathLen = parentPath.length();
        if (pathLen > 0 && parentPath.charAt(--pathLen) != PATH_SEPARATOR.charAt(0)) {
            return file.getParentFile();
        }
        return file;
    }

    /**
     * The password is everything after the first ':' of the user info, so 'user:pa:ss' yields
     * 'pa:ss'. User info without ':' gives an empty password, and no user info gives
     * DEFAULT_PASSWORD.
     */
    private static String getPassword(final URI uri) {
        final String userInfo = uri.getUserInfo();
        if (Optional.fromNullable(userInfo).isPresent()) {
            if (userInfo.contains(":")) {
                return userInfo.substring(userInfo.indexOf(':') + 1);
            }
            return "";
        }
        return DEFAULT_PASSWORD;
    }

    /**
     * An empty URI path falls back to the root directory.
     */
    private static String getRemotePath(final URI uri) {
        final String remotePath = uri.getPath();
        return StringUtils.isEmpty(remotePath) ? ROOT_DIR : remotePath;
    }

    /**
     * Takes the text before the first ':', so 'user:pw' gives 'user' and ':pw' gives an empty
     * name.
     */
    private static String getUserName(final URI uri) {
        if (Optional.fromNullable(uri.getUserInfo()).isPresent()) {
            return uri.getUserInfo().split(":")[0];
        }
        return DEFAULT_USER;
    }

    /**
     * A path counts as present when its listing returns at least one entry.
     */
    private static boolean remoteExists(final FTPClient client, final String remotePath) throws IOException {
        final FTPFile[] remoteFiles = client.listFiles(remotePath);
        return remoteFiles != null && remoteFiles.length > 0;
    }

    /**
     * Up to date means the same byte length and a remote timestamp no newer than the local one.
     * Local 1000 bytes at t=5000 against remote 1000 bytes at t=4000 is up to date; remote at
     * t=5001 is not. A missing local file is never up to date.
     */
    private static boolean isUpToDate(final File localFile, final FTPFile ftpFile) {
        if (localFile.exists()) {
            final long localFileSize = localFile.length();
            // length of remote file
            final long remoteFileSize = ftpFile.getSize();
            // remote file timestamp in millis
            final long ftpFileLastModified = ftpFile.getTimestamp().getTimeInMillis();
            // local file timestamp in millis
            final long localLastModified = localFile.lastModified();
            return localFileSize == remoteFileSize && ftpFileLastModified <= localLastModified;
        }
        return false;
    }

    /**
     * Lists the remote path and announces the summed size. It then fetches each listed entry into
     * localFile unless that file is already up to date.
     */
    private void downloadDirectoryContents(final FTPClient client, final URI uri, final File localFile)
        throws IOException {
        final String remotePath = getRemotePath(uri);
        final FTPFile[] remoteFiles = client.listFiles(remotePath);
        downloadTotal = calculateSize(remoteFiles);
        notifyListeners(DownloadEvent.DOWNLOAD_START, downloadTotal);
        for (FTPFile remoteFile : remoteFiles) {
            if (isUpToDate(localFile, remoteFile)) {
                // A skipped entry reports the whole total as transferred.
                notifyListeners(DownloadEvent.DOWNLOAD_PROGRESS, downloadTotal, downloadTotal);
            } else {
                // retrieveFile uses the bare entry name, so the working directory must first be
                // the parent of the listed path.
                client.changeWorkingDirectory(getParentPath(remotePath));
                downloadRemoteFile(client, remoteFile, localFile);
            }
        }
        notifyListeners(DownloadEvent.DOWNLOAD_END);
    }

    /**
     * Opens localFile for writing, which truncates it, and attaches progressListener before the
     * retrieval. A false result from retrieveFile becomes an IOException, and the stream is closed
     * in every case.
     */
    private void downloadRemoteFile(final FTPClient client, final FTPFile remoteFile, final File localFile) throws IOException {
        FileOutputStream os = null;
        try {
            LOG.debug("[dm] - Downloading remoteFile [{}]", remoteFile.getName());
            os = new FileOutputStream(localFile);
            client.setCopyStreamListener(progressListener);
            if (!client.retrieveFile(remoteFile.getName(), os)) {
                throw new IOException("Server refused transfer of " + remoteFile.getName());
            }
        } finally {
            StreamUtils.closeQuietly(os);
        }
    }

    /**
     * Keeps the trailing slash, so '/data/file.bin' gives '/data/'. A path with no '/' is returned
     * unchanged.
     */
    private static String getParentPath(final String remotePath) {
        final int fileNameStart = remotePath.lastIndexOf('/');
        return fileNameStart == -1 ? remotePath : remotePath.substring(0, fileNameStart + 1);
    }

    private static Logger getLogger() {
        return LOG;
    }

    /**
     * Creates baseDirectory and each missing ancestor one level at a time, starting below the
     * file-system root found by walking getParentFile. A component that cannot be made, or that
     * exists as a non-directory, raises ConfigurationException.
     */
    private static void ensureLocalDirectories(final File baseDirectory) throws SharedDeviceException {
        // split takes a regex, so a backslash separator has to be escaped as two backslashes.
        final String currentDirectoryPath = File.separatorChar == '\\' ? "\\\\" : File.separator;
        final File absoluteBase = baseDirectory.getAbsoluteFile();
        File fileToCreate = absoluteBase;
        while (fileToCreate.getParentFile() != null) {
            fileToCreate = fileToCreate.getParentFile();
        }
        // Strips the root prefix and splits the rest: with root '/' and base '/sdcard/dl' this
        // gives 'sdcard' and 'dl'. Empty pieces from doubled separators are skipped below.
        final String[] directories = absoluteBase.getPath().substring(fileToCreate.getPath().length())
            .split(currentDirectoryPath);

        for (final String path : directories) {
            if (!StringUtils.isEmpty(path)) {
                fileToCreate = new File(fileToCreate, path);
                if (!fileToCreate.exists()) {
                    if (!fileToCreate.mkdir()) {
                        throw new ConfigurationException(baseDirectory.getPath(), null);
                    }
                } else if (!fileToCreate.isDirectory()) {
                    throw new ConfigurationException(fileToCreate.getPath(), null);
                }
            }
        }
    }

    /**
     * Compares canonical paths against the base plus a trailing separator. So '/dl2/x' is not
     * inside '/dl', and a name such as '../etc' that resolves to '/etc' is rejected.
     */
    private static boolean isInsideDirectory(final File baseDir, final File file) throws IOException {
        final String basePath = baseDir.getCanonicalPath();
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    private static long getDownloadTotal(FtpDownloader ftpDownloader) {
        return ftpDownloader.downloadTotal;
    }

    /**
     * logout runs first and disconnect sits in a finally, so the socket closes even when logout
     * fails. IOExceptions are logged, never thrown, and null or unconnected clients are ignored.
     */
    private static void disconnectQuietly(final FTPClient ftpClient) {
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                try {
                    ftpClient.logout();
                } finally {
                    ftpClient.disconnect();
                }
            } catch (final IOException e) {
                LOG.error("[dm] unable to disconnect client", e);
            }
        }
    }

    private void downloadDirectoryTree(final URI uri, final File localFile)
        throws SharedDeviceException {
        final FTPClient client;
        try {
            // connect reads only host, port and user info, so the path appended here does not
            // change the session.
            client = connect(UriUtils.appendPath(uri, PATH_SEPARATOR));
        } catch (final URISyntaxException e) {
            throw new PolicyException("incorrect path '/'", e);
        }
        try {
            long downloadedFiles = downloadFilesInto(client, uri, localFile);
            LOG.debug("[dm]Download ends. Total {} files", downloadedFiles);

        } catch (final FileNotFoundException e) {
            throw new CertificateException2(localFile.getPath(), e);
        } catch (final ConnectException e) {
            if (isNetworkAvailable()) {
                throw new StorageException(e.getMessage(), e);
            } else {
                throw new ProcessingException(e.getMessage(), e);
            }
        } catch (final IOException e) {
            throw new StorageException(localFile.getPath(), e);
        } finally {
            disconnectQuietly(client);
        }
    }

    /**
     * Downloads the files matching the uri's wildcard, and with recursive download those of the sub directories.
     *
     * @param localFile directory to put downloaded file into
     * @return number of downloaded files
     */
    private long downloadFilesInto(final FTPClient client, final URI uri, final File localFile)
        throws SharedDeviceException, IOException {
        long totalDownloadFiles = 0;

        // The local target tree must exist before any file is written into it.
        ensureLocalDirectories(localFile);

        // the file name part of the remote path is a wildcard, which is converted to a regex filter
        final String remotePath = getRemotePath(uri);
        final File remoteDir = getParentDir(remotePath);
        final String fileWildcard = getBaseName(remotePath);

        // Remembered so that the caller, including an outer recursive call, finds its working
        // directory unchanged on return.
        final String oldDir = client.printWorkingDirectory();

        final String newDir = remoteDir.getPath();
        // A directory that cannot be entered is skipped with zero files counted, instead of
        // failing the download.
        if (!client.changeWorkingDirectory(newDir)) {
            LOG.error("[dm]Cannot enter directory [{}], skip..", newDir);
            client.changeWorkingDirectory(oldDir);
            return totalDownloadFiles;
        }

        // resolve files to download and size
        final FTPFile[] remoteFiles = client.listFiles(CURRENT_DIR_PREFIX, new WildcardFileFilter(fileWildcard));
        downloadTotal = calculateSize(remoteFiles);
        notifyListeners(DownloadEvent.DOWNLOAD_START, downloadTotal);

        for (FTPFile remoteFile : remoteFiles) {
            final File localFileToDownload = new File(localFile, remoteFile.getName());
            // Entries whose name would place them outside localFile are skipped. Files already up
            // to date are also skipped when overwrite is off. Only actual retrievals are counted.
            if (!isInsideDirectory(localFile, localFileToDownload)) {
                LOG.warn("[dm]Remote file name [{}] resolves outside of [{}], skip..", remoteFile.getName(),
                    localFile.getPath());
            } else if (!overwrite && isUpToDate(localFileToDownload, remoteFile)) {
                LOG.debug("[dm]Downloading file is present locally [{}]", localFileToDownload.getPath());
            } else {
                downloadRemoteFile(client, remoteFile, localFileToDownload);
                totalDownloadFiles++;
            }
        }

        notifyListeners(DownloadEvent.DOWNLOAD_END);

        // Subdirectories are handled after this directory's files. Each maps to a local
        // subdirectory of the same name and is searched with the same wildcard, and its count is
        // added to this level's total.
        if (recursive) {
            final FTPFile[] subDirs = client.listFiles(CURRENT_DIR_PREFIX, FTPFileFilters.DIRECTORIES);

            for (FTPFile subDir : subDirs) {
                final File localSubDir = new File(localFile, subDir.getName());
                if (!isInsideDirectory(localFile, localSubDir)) {
                    LOG.warn("[dm]Remote directory name [{}] resolves outside of [{}], skip..", subDir.getName(),
                        localFile.getPath());
                    continue;
                }
                final String newRemotePath = newDir + PATH_SEPARATOR + subDir.getName() + PATH_SEPARATOR
                    + fileWildcard;
                try {
                    totalDownloadFiles += downloadFilesInto(client, UriUtils.appendPath(uri, newRemotePath),
                        localSubDir);
                } catch (final URISyntaxException e) {
                    throw new PolicyException("incorrect path " + newRemotePath, e);
                }
            }
        }

        client.changeWorkingDirectory(oldDir);
        return totalDownloadFiles;
    }

    /**
     * Returns the last path component unless the path ends with '/': '/data/x*.bin' gives
     * 'x*.bin', and '/data/' gives an empty string.
     */
    private static String getBaseName(final String remotePath) {
        String basePath = remotePath;
        final File file = new File(basePath);
        int pathLen = basePath.length();
        if (pathLen > 0 && basePath.charAt(--pathLen) != PATH_SEPARATOR.charAt(0)) {
            return file.getName();
        }
        return "";
    }

    /**
     * Sums the listed sizes; an empty listing gives 0.
     */
    private static long calculateSize(final FTPFile[] files) {
        long totalSize = 0L;
        for (FTPFile file: files) {
            totalSize += file.getSize();
        }
        return totalSize;
    }

    /**
     * Opens a client and logs in; callers must pass the returned client to disconnectQuietly when
     * done.
     */
    protected FTPClient connect(final URI uri) throws SharedDeviceException {
        final FTPClient client = new FTPClient();
        final String host = uri.getHost();
        final int port = uri.getPort();
        final String name = getUserName(uri);
        final String password = getPassword(uri);
        int reply;
        try {
            // URI.getPort returns -1 when no port is given, and in that case the client's default
            // FTP port is used.
            if (port > 0) {
                client.connect(host, port);
            } else {
                client.connect(host);
            }

            // timeout for reading from the data connection
            client.setDataTimeout(CONNECT_TIMEOUT);
            client.enterLocalPassiveMode();
            client.login(name, password);
            client.setBufferSize(BUFFER_SIZE);
            // The reply code checked is the last one received, which comes from the login command.
            // A non-positive reply closes the connection and raises ConfigurationException, which
            // the IOException handler below does not catch.
            reply = client.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                throw new ConfigurationException("Server returns code[" + reply + "]", null);
            }
            // Binary mode keeps the file bytes unchanged in transit.
            client.setFileType(FTPClient.BINARY_FILE_TYPE);

            return client;
        } catch (final IOException e) {
            // Any IOException during connect or login closes the half-open client before it is
            // rethrown as StorageException.
            disconnectQuietly(client);
            throw new StorageException(uri.getPath(), e);
        }
    }

    /**
     * No local preparation or cleanup is needed, yet AbstractDownloader still calls both around
     * every download.
     */
    @Override
    protected void prepare(final File localDir) {
        //No logic here.
    }

    @Override
    protected void cleanup(final File localDir) {
        //No logic here.
    }

    @Override
    protected void transfer(final File localDir, final int desiredPermission)
        throws SharedDeviceException {
        final URI uri = URI.create(getUri().toString());
        // An existing local directory selects the wildcard tree download. Any other path,
        // including one that does not exist yet, is treated as a single target file.
        if (localDir.isDirectory()) {
            downloadDirectoryTree(uri, localDir);
        } else {
            downloadFromUri(uri, localDir);
        }

    }

    /**
     * Lists the configured path and stores the summed size, which AbstractDownloader then compares
     * with free space before the transfer.
     */
    @Override
    protected void fetchSize(final File localPath, final int mode)
        throws SharedDeviceException {

        final URI uri = URI.create(getUri().toString());

        // Starts as null so that the finally block can still run when connect itself throws.
        FTPClient ftpClient = null;
        try {
            ftpClient = connect(uri);
            final FTPFile[] remoteFiles = ftpClient.listFiles(uri.getPath());
            setTotalSize(calculateSize(remoteFiles));
        } catch (final FileNotFoundException e) {
            throw new CertificateException2(e);
        } catch (final ConnectException e) {
            if (isNetworkAvailable()) {
                throw new StorageException(e.getMessage(), e);
            } else {
                throw new ProcessingException(e.getMessage(), e);
            }
        } catch (final IOException e) {
            throw new StorageException(e);
        } finally {
            disconnectQuietly(ftpClient);
        }
    }

    public void downloadFromUri(final URI uri, final File localFile) throws SharedDeviceException {
        final Logger logger = getLogger();

        logger.debug("[dm][getFile] - localFile: '{}', exists?: {}, overwrite: {}",
            localFile.getPath(), localFile.exists(), overwrite);
        // connect sits outside the try, so its exceptions propagate as thrown and the finally
        // block never sees an unassigned client.
        final FTPClient client = connect(uri);
        try {
            final String remotePath = uri.getPath();
            // A missing remote path raises CertificateException2. An existing local file is left
            // alone unless overwrite is set.
            if (remoteExists(client, remotePath)) {
                if (!localFile.exists() || overwrite) {
                    logger.debug("[dm][getFile] downloading from '{}' to '{}'", remotePath, localFile.getPath());
                    downloadDirectoryContents(client, uri, localFile);
                }
            } else {
                throw new CertificateException2(uri.getPath(), null);
            }
        } catch (final FileNotFoundException e) {
            throw new CertificateException2(localFile.getPath(), e);
        } catch (final ConnectException e) {
            if (isNetworkAvailable()) {
                throw new StorageException(e.getMessage(), e);
            } else {
                throw new ProcessingException(e.getMessage(), e);
            }
        } catch (final IOException e) {
            throw new StorageException(localFile.getPath(), e);
        } finally {
            disconnectQuietly(client);
        }
    }

    private static class WildcardFileFilter implements FTPFileFilter {
        private final String pattern;

        WildcardFileFilter(final String wildcard) {
            // Every character is taken literally except ? and *, which become "." and ".*": "a?.apk"
            // matches "ab.apk". Only these two characters are translated.
            final String wildcardRegex = Pattern.quote(wildcard)
                .replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
            // An empty wildcard becomes '.*', which matches every name.
            pattern = !StringUtils.isEmpty(wildcard) ? wildcardRegex : ".*";
        }

        @Override
        public boolean accept(final FTPFile ftpFile) {
            // matches needs the whole name to fit, so '*.apk' accepts 'app.apk' but not
            // 'app.apk.bak'. Directories are rejected here and are reached only through the
            // recursive branch.
            return ftpFile != null && ftpFile.isFile() && ftpFile.getName().matches(pattern);
        }
    }
}
