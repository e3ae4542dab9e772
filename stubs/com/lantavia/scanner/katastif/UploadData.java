// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: one entry of the upload queue.
package com.lantavia.scanner.katastif;

public class UploadData {
    private final String pkgname;
    private final int isFile;
    private final String bundleId;

    public UploadData(String pkgname, int isFile, String bundleId) {
        this.pkgname = pkgname;
        this.isFile = isFile;
        this.bundleId = bundleId;
    }

    public String getPkgname() {
        return pkgname;
    }

    public int getIsFile() {
        return isFile;
    }

    public String getBundleId() {
        return bundleId;
    }
}
