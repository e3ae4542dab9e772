package app.support.sftp;

import com.jcraft.jsch.JSch;

/**
 * Gives the SFTP uploader a fresh JSch for each upload attempt, so that the known hosts set for one
 * server do not carry over to the next.
 */
public class JSchProvider {
    public JSch provide() {
        return new JSch();
    }
}
