/*
 * Runs as WorkManager work to scan one downloaded file and report the result. doWork creates a
 * latch, marks the cache entry in progress, starts the scanner with a ScanResponse callback and
 * then blocks on the latch. When the scan finishes, the callback marks the entry finished. If the
 * entry stays finished and the scan gave results, the first result is broadcast inside the app and
 * passed to BackgroundScans listeners. If the file changed size, the same worker rescans after
 * getRescanTime() milliseconds while doWork keeps waiting.
 */
package com.lantavia.scanner

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.bd.android.shared.BDUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch

class BDScanOnDownloadWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    private val tag = BDScanOnDownloadWorker::class.java.simpleName

    /**
     * When this is null, doWork fails at once.
     */
    private val filePath: String? = workerParams.inputData.getString("filePath")
    /**
     * Released once, after a result is handled or when no result will be reported.
     */
    private var countDownLatch: CountDownLatch? = null

    val context: Context = context

    private inner class ScanResponse : IResponseScan {
        /**
         * Progress reports are ignored.
         */
        override fun ResponseScanInProgress(i: Int, string: String?, i1: Int) {}

        override fun ResponseScanFinished(list: ArrayList<ResultInfo>?) {
            val pathName = filePath
            if (pathName != null) {
                // Returns the entry's state after the attempt to mark it finished. A null or empty
                // list marks it too, so the entry does not stay in progress.
                when (handleCacheOperation(
                    context,
                    pathName,
                    CacheOperation.UPDATE_ELEMENT_STATE,
                    CacheElementState.SCAN_FINISHED
                )) {
                    CacheElementState.SCAN_FINISHED -> {
                        // Only the first result is reported.
                        if (!list.isNullOrEmpty()) {
                            handleScanFinished(list[0])
                            return
                        }
                    }
                    CacheElementState.NEW_EVENT_DIFFERENT_SIZE -> {
                        // The file changed while scanning, so scan it again later
                        startDelayedPathScan()
                        return
                    }
                    else -> {}
                }
            }
            // This is reached when the result list is empty or null, or when the cache returns any
            // other state, including null for an entry that is not cached.
            countDownLatch?.countDown()
        }
    }

    override suspend fun doWork(): Result {
        BDUtils.logDebugDebug(tag, "doWork started for filePath: " + filePath)

        if (filePath == null) {
            return Result.failure()
        }

        // Created before the scan starts, so the callback has a latch to release.
        this.countDownLatch = CountDownLatch(1)

        startPathScan()
        return try {
            // Wait until the scan result has been handled; a cancelled worker stops waiting
            runInterruptible(Dispatchers.IO) {
                countDownLatch?.await()
            }
            Result.success()
        } catch (e: InterruptedException) {
            Result.success()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        // WorkManager uses this when the expedited request runs as foreground work.
        val builder = Utils.getPermanentNotificationBuilder(context)
        val notification: Notification = builder.build()

        return ForegroundInfo(9999, notification)
    }

    private fun handleScanFinished(resultInfo: ResultInfo) {
        sendBroadcast(resultInfo)

        // Releasing the latch lets doWork return. Listeners are then notified on the callback's
        // thread.
        countDownLatch?.countDown()

        BackgroundScans.notifyListeners(arrayListOf(resultInfo))
    }

    private fun sendBroadcast(resultInfo: ResultInfo) {
        BDUtils.logDebugDebug(tag, "Scan result for $filePath is $resultInfo")

        val intent = Intent("com.lantavia.scanner.ON_DOWNLOAD_SCAN_RESULT")
        // Limits delivery to receivers in this app's package.
        intent.setPackage(this.context.getPackageName())
        intent.putExtra("RESULT", resultInfo)

        this.context.sendBroadcast(intent)
    }

    private fun startPathScan() {
        val pathName = filePath ?: return
        BDUtils.logDebugDebug(tag, "Worker will start the scan for $pathName")

        Scanner.initialize(this.context)
        val scannerInstance = Scanner.getInstance()
        val scanResponse = ScanResponse()

        // Also records the file size at scan start. An uncached path gets null here and later at
        // finish, so the latch is released without a report.
        handleCacheOperation(
            this.context,
            pathName,
            CacheOperation.UPDATE_ELEMENT_STATE,
            CacheElementState.SCAN_IN_PROGRESS
        )
        scannerInstance.scanDownloadedPackage(pathName, scanResponse)
    }

    private fun startDelayedPathScan() {

        BDUtils.logDebugDebug(tag, "Worker will redo the scan for $filePath after ${getRescanTime()} milliseconds")

        val timer = Timer()
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    // Cancelling first lets the timer's thread end once this task returns.
                    timer.cancel()
                    startPathScan()
                }
            }, getRescanTime()
        )
    }
}
