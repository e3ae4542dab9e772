package com.lantavia.scanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.cloudcom.BdCloudCommResponse;
import com.bd.android.shared.cloudcom.KatastifFileUploader;
import com.lantavia.antimalware.sdk.LicenseActivatorImpl;
import com.lantavia.antimalware.sdk.TelemetryMetadataImpl;
import com.lantavia.scanner.katastif.DBKatastifAdapter;
import com.lantavia.scanner.katastif.UploadData;
import com.lantavia.scanner.server.BDScanService;
import com.lantavia.scanner.server.ScanRequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scanning front end. It sends scan requests to BDScanService, times full scans so that later ones
 * can show estimated progress, and queues flagged files for upload.
 */
@SuppressWarnings("WeakerAccess")
class ScannerV2
{
    protected Context mContext;

    private DBKatastifAdapter mDBHandler;
    private SettingsManager mSettings;

    private AsyncTask<Void, Void, Void> mUploadTask = null;

    ScanClient mScanClient;

    /**
     * One permit means only one full scan is timed at a time. The holder is recorded in
     * trackDurationScanCallback and releases the permit in onScanFinished.
     */
    private Semaphore trackDurationScanSemaphore = new Semaphore(1);
    private IResponseScan trackDurationScanCallback = null;
    private long scanStartTime;
    /**
     * Holds at most one progress timer per callback. An entry is removed when that callback's scan
     * finishes.
     */
    private ConcurrentHashMap<IResponseScan, ProgressTimer> callbackToProgressTimerMap = new ConcurrentHashMap<>();
    /**
     * StopScan clears this so that the elapsed time of an interrupted scan is not stored as the
     * last duration. Only a start that acquires the semaphore sets it again.
     */
    private boolean shouldUpdateScanDuration = true;

    private String lastPackageChecked = "";
    int lastActionType;
    int mLastScannedCount;
    int mLastToScanCount;
    {
        lastActionType = 0;
        mLastScannedCount = 0;
        mLastToScanCount = 0;
    }

    ScannerV2(Context context)
    {
        // The application context is kept because this object can outlive the caller's context.
        mContext = context.getApplicationContext();
        mSettings = SettingsManager.getInstance(context);
        mDBHandler = DBKatastifAdapter.getInstance();

        mScanClient = initScanClient();
    }

    /**
     * Protected so that subclasses can supply a different client. The response handler gets this
     * instance so that it can report counts, package names and finished scans back here.
     */
    protected ScanClient initScanClient() {
        return new ScanClient<>(mContext, new ScanResponseHandler(mContext, this), BDScanService.class);
    }

    /**
     * Add the specified file to the local files database
     * @param f - the File to be added
     * @param filename - the name of it
     * @param isFile - whether this is a file or installed application on the device
     * @param bundleId - package name, if available
     */
    private void addToUploadDB(File f, String filename, int isFile, String bundleId) {

        // Missing or unreadable files are not queued, and neither are files over 100 MiB (100 *
        // 1024 * 1024 = 104,857,600 bytes). A file of 104,857,601 bytes is only logged.
        if (!f.exists() || !f.canRead() || f.length() > 100 * 1024 * 1024)
        {
            BDUtils.logDebugDebug("KATASTIF", "FILE NOT ADDED IN UPLOAD_DB: file.exists() " +
                    f.exists() + " file.canRead()=" + f.canRead() + " file.length()=" + f.length());
        }
        else
        {
            BDUtils.logDebugDebug("KATASTIF", "+++++++addtoLocalDB " + filename);
            // The name stored here is the path that UploadTask later reads back as getPkgname().
            mDBHandler.addPackage(filename, isFile, bundleId);
        }
    }

    /**
     * Works through the upload queue. Entries leave the queue only when the file cannot be
     * accessed, when the server reports it already exists, or when an upload returns 200 with no
     * error body. Every other outcome leaves the entry for the next run.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void>
    {

        @SuppressLint("InlinedApi")
        @Override
        protected Void doInBackground(Void... voids)
        {

            BDUtils.logDebugDebug("KATASTIF", "<<<< UploadTask doInBackground ENTERED>>>>");

            ArrayList<UploadData> list = mDBHandler.getAllPackages();
            if (list != null) {
                BDUtils.logDebugDebug("KATASTIF", "<<<< UploadTask list size " + list.size() + " >>>>");
            }

            if (list != null && !list.isEmpty()) {
                for (UploadData u : list)
                {
                    // File entries are skipped while storage permission is missing. The entry
                    // stays queued and a permission event is broadcast.
                    if (u.getIsFile() == 1 && !Utils.hasStoragePermission(mContext)) {
                        BDUtils.Permissions.broadcastEvent(mContext, Manifest.permission.READ_EXTERNAL_STORAGE, false, null);
                        continue;
                    }

                    JSONObject sourceInfo = new JSONObject();

                    if (!TextUtils.isEmpty(u.getBundleId())) {
                        try {
                            sourceInfo.put("bundle_id", u.getBundleId());
                        } catch (JSONException ignored) {}
                    }

                    String filepath = u.getPkgname();
                    // Entries without a leading "/" are package names and are resolved to their
                    // APK path. If that lookup returns null, the entry is skipped and kept.
                    if(u.getIsFile() == 0 && !filepath.startsWith("/"))
                    {
                        filepath = Utils.getApkPathFromPackageName(mContext, u.getPkgname());
                    }

                    if (filepath == null) continue;
                    File f = new File(filepath);

                    // An entry whose file cannot be reached is dropped for good, because a later
                    // run could not upload it either.
                    if (!f.exists() || !f.canRead())
                    {
                        mDBHandler.deletePackage(u.getPkgname());
                        if (BDUtils.isVerboseLoggingEnabled()) {
                            BDUtils.logDebugDebug("KATASTIF", "UploadTask delete from DB - cannot access file: ISFILE =  " + u.getIsFile()
                                + " PKG NAME: " + u.getPkgname());
                        }
                    }
                    else
                    {
                        if (BDUtils.isVerboseLoggingEnabled()) {
                            // The delta is the headroom below the 100 MiB queueing limit. For
                            // example, a 4 MiB file logs 100,663,296.
                            BDUtils.logDebugDebug("KATASTIF", "++++UploadTask file upload : size delta: " + (100 * 1024 * 1024 - f.length()) +
                            " ISFILE =  " + u.getIsFile() + " PKG NAME: " + u.getPkgname());
                        }

                        // Once the network is metered or the battery is not charged, the whole run
                        // stops rather than skipping single entries. The current entry and all
                        // later entries stay queued.
                        if (Utils.isNetworkNotMetered(mContext) && Utils.isBatteryCharged(mContext))
                        {
                            BdCloudCommResponse response = KatastifFileUploader.INSTANCE.upload("apk-reaper", sourceInfo, f, mSettings.getAccountSource());
                            // A null response or a status other than 200 keeps the entry for a
                            // retry.
                            if (response != null && response.getHttpResponseCode() == 200){
                                JSONObject errResponse = response.getErrorResponse();
                                if (errResponse != null)
                                {
                                    String data = errResponse.optString("data");
                                    // Only the "file_exists" error removes the entry. Any other
                                    // error body leaves it queued.
                                    if (data != null && data.equals("file_exists"))
                                    {
                                        mDBHandler.deletePackage(u.getPkgname());
                                        if (BDUtils.isVerboseLoggingEnabled()) {
                                            BDUtils.logDebugDebug("KATASTIF", "UploadTask file already EXISTS: ISFILE =  " +
                                                u.getIsFile() + " PKG NAME: " + u.getPkgname());
                                        }
                                    }
                                }
                                else
                                {
                                    mDBHandler.deletePackage(u.getPkgname());
                                    if (BDUtils.isVerboseLoggingEnabled()) {
                                        BDUtils.logDebugDebug("KATASTIF", "UploadTask file upload COMPLETED: ISFILE =  " + u.getIsFile() +
                                            " PKG NAME: " + u.getPkgname());
                                    }
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            }

            if (BDUtils.isVerboseLoggingEnabled()) {
                BDUtils.logDebugDebug("KATASTIF", " <<< UPLOAD TASK FINISHED LOCAL DATABASE REMAINING: " + mDBHandler.countPackages() + " >>>");
            }

            return null;
        }
    }

    /**
     * @return a bitmask of scan flags that can be used to customize scanning
     */
    protected int getScanFlags()
    {
        // With no flags by default, subclasses can override this to change what every scan request
        // sends.
        return 0;
    }

    /**
     * Utility method for sending Start Scan requests to the scan service
     * @param actionType the action type of the request
     * @param list optional list of package names to be scanned
     * @param callback a {@code IResponseScan} that will receive the scan result
     */
    private void sendStartScanRequest(int actionType, ArrayList<String> list, IResponseScan callback) {

        // A value of 200 means a scan may start. Any other code is returned to the callback
        // straight away as the scan result, and the service is never contacted.
        int canStart = canStart();

        if (canStart != 200) {
            ArrayList<ResultInfo> resultList = new ArrayList<>();
            // Each requested package gets its own result carrying the error code. Scans without a
            // list get one result with no package.
            if (list != null) {
                for (String pack: list) {
                    ResultInfo result = new ResultInfo();
                    result.sPackage = pack;
                    result.result = canStart;
                    resultList.add(result);
                }
            } else {
                ResultInfo result = new ResultInfo();
                result.result = canStart;
                resultList.add(result);
            }
            if (callback != null) {
                callback.ResponseScanFinished(resultList);
            }

        } else {
            mScanClient.startScanRequest(new ScanRequestParams(actionType, getScanFlags(), list,
                    TelemetryMetadataImpl.INSTANCE.getTelemetryMetadata(), BDUtils.isVerboseLoggingEnabled()), callback);

            // Only action types 5 (ScanAll) and 3 (ScanAllPackages) are timed and given estimated
            // progress.
            if (actionType == 5 || actionType == 3) {
                // When another full scan already holds the permit, this one is not timed, but it
                // still gets a progress timer below.
                if (this.trackDurationScanSemaphore.tryAcquire()) {
                    this.trackDurationScanCallback = callback;
                    this.scanStartTime = SystemClock.elapsedRealtime();
                    this.shouldUpdateScanDuration = true;
                }

                // The stored default of -1 means no full scan has completed yet, so no timer is
                // started until one has.
                final long lastScanDuration = getLastScanDuration();
                // The containsKey check stops a repeated request with the same callback from
                // replacing a timer that is already running.
                if (lastScanDuration > 0 && callback != null && !this.callbackToProgressTimerMap.containsKey(callback)) {
                    ProgressTimer progressTimer = new ProgressTimer(97, lastScanDuration, new ProgressTimer.Callback() {
                        @Override
                        public void onProgressUpdate(int progress) {
                            // Each tick reports the most recent counts and package name pushed in
                            // through setScanCount and setLastPackageAnalyzed.
                            callback.ResponseScanInProgress(mLastScannedCount, mLastToScanCount);
                            callback.ResponseScanInProgress(lastActionType, lastPackageChecked, progress);
                        }
                    });
                    this.callbackToProgressTimerMap.put(callback, progressTimer);
                    progressTimer.start();
                }
            }
        }
    }

    /**
     * Utility method for sending Stop Scan requests to the scan service
     * @param callback a {@code IResponseScan} that will receive the scan result
     */
    private void sendStopScanRequest(IResponseScan callback)
    {
        mScanClient.stopScanRequest(callback);
    }

    /**
     * Scan both the apps already installed on the device, as well as the eventual SDCard files
     * @param callback part of the {@link IResponseScan} interface, used to deliver scan results
     */
    void ScanAll(IResponseScan callback)
    {
        sendStartScanRequest(5, null, callback);
    }

    /**
     * Scan all the apps already installed on the device
     * @param callback part of the {@link IResponseScan} interface, used to deliver scan results
     */
    void ScanAllPackages(IResponseScan callback)
    {
        sendStartScanRequest(3, null, callback);
    }

    /**
     * Scan a file on external (SD Card) storage
     * @param packageName - the path to the file
     * @param callback part of the {@link IResponseScan} interface, used to deliver scan results
     */
    void ScanExternalStoragePackage(String packageName, IResponseScan callback)
    {
        // This wraps the single path in an ArrayList, because the request takes an ArrayList.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(packageName));
        sendStartScanRequest(2, list, callback);
    }

    /**
     * Scan the specified application installed on the device
     * @param packageName - the package name of the app
     * @param callback part of the {@link IResponseScan} interface, used to deliver scan results
     */
    void ScanInstalledPackage(String packageName, IResponseScan callback)
    {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(packageName));
        sendStartScanRequest(1, list, callback);
    }

    /**
     * Scan the list of previously queued packages
     * @param list ArrayList of package names to be scanned
     * @param callback part of the {@link IResponseScan} interface, used to deliver scan results
     */
    void ScanPackages(ArrayList<String> list, IResponseScan callback)
    {
        sendStartScanRequest(6, list, callback);
    }

    /**
     * Scan all files from external (SDCard) storage
     * @param callback part of the {@link IResponseScan} interface, used to deliver scan results
     */
    void ScanStorage(IResponseScan callback)
    {
        sendStartScanRequest(4, null, callback);
    }

    /**
     * Stop a previous scan request if a scan from that callback was queued in Scanning Service
     * @param callback the listener of the scan result that should be stopped
     */
    public void StopScan(IResponseScan callback)
    {
        // A null callback is ignored, and the duration flag is left as it is.
        if (callback == null)
        {
            return;
        }
        if (callback == this.trackDurationScanCallback) {
            this.shouldUpdateScanDuration = false;
        }
        sendStopScanRequest(callback);
    }

    /**
     * Scan a downloaded package
     * @param pkgName - the package name of the application to be scanned
     * @param callback part of the {@link IResponseScan} interface, used to deliver scan results
     */
    void scanDownloadedPackage(String pkgName, IResponseScan callback) {
        ArrayList<String> list = new ArrayList<>(Collections.singletonList(pkgName));
        sendStartScanRequest(7,list, callback);
    }

    @SuppressLint("InlinedApi")
    protected void addToUpload(ResultInfo ri) {
        if (ri == null|| ri.sPackage == null) return;
        if (ri.snd && mSettings.getUploadStatus()) {
            String pkgName = ri.sPackage;

            // A leading "/" marks a file path. Anything else is an installed package name, which
            // is the same convention UploadTask uses.
            int isFile = pkgName.startsWith("/") ? 1 : 0;

            if (isFile == 1 && !Utils.hasStoragePermission(mContext)) {
                BDUtils.Permissions.broadcastEvent(mContext, Manifest.permission.READ_EXTERNAL_STORAGE, false, null);
                return;
            }

            String pathToFile = ri.sPath;
            // For file entries, only sPath is used. A null sPath means nothing is queued.
            if (pathToFile == null && isFile == 0) {
                pathToFile = Utils.getApkPathFromPackageName(mContext, pkgName);
            }
            if (pathToFile != null) {
                File f = new File(pathToFile);
                addToUploadDB(f, pathToFile, isFile, ri.bundleId);
            }
        }
    }

    void addProgressTimerMap(ConcurrentHashMap<IResponseScan, ProgressTimer> map) {
        if (map == null) {
            return;
        }
        // Existing entries for the same callback are overwritten.
        this.callbackToProgressTimerMap.putAll(map);
    }

    void disableScanDurationUpdate() {
        // With zero permits, tryAcquire in sendStartScanRequest fails from here on, so no new scan
        // becomes the timed one.
        this.trackDurationScanSemaphore = new Semaphore(0);
        this.trackDurationScanCallback = null;
    }

    int getCurrentProgress(IResponseScan callback) {
        if (callback == null) {
            return 0;
        }

        // Returns 0 when the callback has no running timer.
        ProgressTimer timer = this.callbackToProgressTimerMap.get(callback);
        if (timer != null) {
            return timer.getProgress();
        }

        return 0;
    }

    long getLastScanDuration() {
        return SettingsManager.getInstance(mContext).getLastScanDuration();
    }

    ConcurrentHashMap<IResponseScan, ProgressTimer> getProgressTimerMap() {
        return this.callbackToProgressTimerMap;
    }

    ScanClient getScanClient() {
        return mScanClient;
    }

    void onScanFinished(IResponseScan callback) {
        // Release semaphore by the callback that was used to acquire it
        if (callback == this.trackDurationScanCallback) {
            // elapsedRealtime is monotonic, so changes to the wall clock do not affect the result.
            // For example, a start at 10,000 ms and a finish at 70,000 ms stores 60,000.
            final long duration = SystemClock.elapsedRealtime() - this.scanStartTime;
            if (this.shouldUpdateScanDuration && duration > 0) {
                setLastScanDuration(duration);
            }

            this.trackDurationScanSemaphore.release();
            this.trackDurationScanCallback = null;
        }

        // The timer is cancelled for every callback, whether its scan was timed or not.
        cancelProgressTimer(callback);
    }

    /**
     * If upload is enabled, starts a task that uploads the queued files, unless one is already running.
     */
    void startUpload()
    {
        if (mSettings.getUploadStatus())
        {
            // At most one upload task runs at a time. A pending or running task makes this call do
            // nothing.
            if (mUploadTask == null || mUploadTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                mUploadTask = (AsyncTask<Void, Void, Void>) new UploadTask().execute();
            }
        }
    }

    private void cancelProgressTimer(IResponseScan callback) {
        if (callback != null) {
            ProgressTimer progressTimer = this.callbackToProgressTimerMap.get(callback);
            if (progressTimer != null) {
                progressTimer.cancel();
                this.callbackToProgressTimerMap.remove(callback);
            }
        }
    }

    // Do not allow to start a scan if the license has expired, or if there is no internet connection
    private int canStart()
    {
        // Codes returned here are -1000 when there is no context and -102 when there is no
        // internet. Otherwise the license check decides, and only 200 lets a scan start.
        if (mContext == null) {
            return -1000;
        }

        if (!BDUtils.isInternetOn(mContext)) {
            return -102;
        }

        return LicenseActivatorImpl.INSTANCE.CanStartSDK();

    }

    void setLastPackageAnalyzed(String packageName) {
        // A null name keeps the previously reported package.
        if (packageName != null) {
            this.lastPackageChecked = packageName;
        }
    }

    private void setLastScanDuration(long duration) {
        SettingsManager.getInstance(mContext).setLastScanDuration(duration);
    }

    void setScanCount(int currentPackage, int totalPackages) {
        this.mLastScannedCount = currentPackage;
        this.mLastToScanCount = totalPackages;
    }
}
