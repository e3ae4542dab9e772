package app.support.sftp;

/**
 * Uploads a debug report to the support server.
 */
public interface DebugReportUploader {

    /** Uploads the local file srcFile under the name dstFile; true once it is stored there. */
    boolean upload(String srcFile, String dstFile);
}
