/*
 * Wraps one scanner result record, exposing its hash, package, threat name and status code. The
 * status code is turned into a status object once, at construction. isFile treats a package string
 * whose last extension is "apk", in any case, as a file.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.lantavia.scanner.ResultInfo;

import app.util2.StringUtils;

class BdScanResultInfo {

    private static final String APK = "apk";

    private final ResultInfo resultInfo;
    private final BdCloudScanStatus bdCloudScanStatus;

    BdScanResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
        // Built once here, so getStatus returns the same object on every call.
        this.bdCloudScanStatus = new BdCloudScanStatus(this.resultInfo.result);
    }

    String getFileHash() {
        return resultInfo.md5;
    }

    String getPackage() {
        // A null package becomes an empty string.
        return StringUtils.nullToEmpty(resultInfo.sPackage);
    }

    BdCloudScanStatus getStatus() {
        return bdCloudScanStatus;
    }

    int getStatusId() {
        return resultInfo.result;
    }

    String getThreatName() {
        return resultInfo.sThreatName;
    }

    boolean isFile() {
        final String sPackage = resultInfo.sPackage;

        // For "/sdcard/a.APK", the text after the last dot is "APK", which matches. With no dot,
        // lastIndexOf gives -1, so the whole string is compared.
        return sPackage != null && APK.equalsIgnoreCase(sPackage.substring(sPackage.lastIndexOf('.') + 1));
    }
}
