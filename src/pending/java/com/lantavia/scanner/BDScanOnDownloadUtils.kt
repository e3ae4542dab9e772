/*
 * Keeps a process-wide cache, keyed by file path, that holds each file's size, last event time and
 * scan state, and turns file events into scan work for BDScanOnDownloadWorker. Callers go through
 * the synchronized handleCacheOperation: ADD_ELEMENT records a new path and enqueues a scan, or
 * reacts to a size change, and UPDATE_ELEMENT_STATE records the worker's progress. Rescans wait
 * rescanTime milliseconds on a Timer. Each add first drops finished entries older than
 * cacheTimeLimit.
 */
package com.lantavia.scanner

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import com.bd.android.shared.getSafeWMInstance
import timeutils.AlarmHelper
import java.util.Timer
import java.util.TimerTask

/**
 * getOnDownloadScanCache returns this same map instance, not a copy.
 */
private val onDownloadScanCache = LinkedHashMap<String, ApkMetadata>()
/**
 * Delay in milliseconds before a delayed rescan starts.
 */
private var rescanTime: Long = 5000
/**
 * Age in milliseconds after which a finished entry can be removed.
 */
private var cacheTimeLimit: Long = 5000

fun getCacheTimeLimit(): Long {
    return cacheTimeLimit
}

fun setCacheTimeLimit(limit: Long) {
    cacheTimeLimit = limit
}

fun getRescanTime(): Long {
    return rescanTime
}

fun setRescanTime(time: Long) {
    rescanTime = time
}

fun getOnDownloadScanCache(): LinkedHashMap<String, ApkMetadata> {
    return onDownloadScanCache
}

val eventsToBeScanned: List<Int> = listOf(500, 700)

/**
 * Returns null when no state is given or the path is not cached. Otherwise it returns the entry's
 * state after the update. A finish on an entry marked NEW_EVENT_DIFFERENT_SIZE leaves that state
 * in place, and the worker reads it as a request to rescan.
 */
private fun updateCacheElementState(path: String, state: CacheElementState?) : CacheElementState?{
    if (state == null) {
        return null
    }

    val cacheElement = getCacheElementByPath(path)
    if (cacheElement == null) {
        return null
    }

    cacheElement.lastEventTimestamp = AlarmHelper.getTimeInMillis()

    when (state) {
        CacheElementState.SCAN_IN_PROGRESS -> {
            cacheElement.state = state
            // Stores the size at scan start, so a later ADD_ELEMENT compares the file against the
            // size that was scanned.
            cacheElement.size = UtilsKt.getFileSizeForPath(path)
        }
        CacheElementState.SCAN_FINISHED -> {
            // A scan can only finish if it was started and not invalidated by a size change
            if (cacheElement.state == CacheElementState.SCAN_IN_PROGRESS) {
                cacheElement.state = state
            }
        }
        else -> {

        }
    }

    return cacheElement.state
}

private fun createAndAddToCache(path: String) {
    onDownloadScanCache[path] = ApkMetadata(
        path,
        UtilsKt.getFileSizeForPath(path),
        AlarmHelper.getTimeInMillis(),
        CacheElementState.NEW_EVENT
    )
}

private fun getCacheElementByPath(path: String): ApkMetadata? {
    return onDownloadScanCache[path]
}

// Drops finished entries whose last event is older than the cache time limit
private fun cacheCleanup() {
    val iterator = onDownloadScanCache.entries.iterator()
    while (iterator.hasNext()) {
        val (_, element) = iterator.next()
        // With a limit of 5000, an entry last touched at 1000 that has finished is removed by any
        // add at 6000 or later. Entries in any other state stay, however old.
        if (AlarmHelper.getTimeInMillis() - element.lastEventTimestamp >= cacheTimeLimit &&
            element.state == CacheElementState.SCAN_FINISHED
        ) {
            iterator.remove()
        }
    }
}

/**
 * Returns NEW_EVENT for a new path, null when the size is unchanged, and otherwise the entry's
 * state after handling.
 */
private fun addElementToCache(context: Context, path: String): CacheElementState? {
    // Running cleanup first means a stale finished entry for this same path is removed, so the
    // event is handled as new.
    cacheCleanup()

    val cacheElement = getCacheElementByPath(path)

    if (cacheElement == null) {
        createAndAddToCache(path)
        startPathScan(context, path)
        return CacheElementState.NEW_EVENT
    } else {

        val fileSize = UtilsKt.getFileSizeForPath(path)

        if (fileSize == cacheElement.size) {
            // An unchanged size ignores the event without refreshing its timestamp.
            return null
        }

        when (cacheElement.state) {
            CacheElementState.NEW_EVENT -> {
                // The scan is queued but not started; the worker re-reads the size when it starts.
                onDownloadScanCache[path]?.size = fileSize
            }
            CacheElementState.SCAN_IN_PROGRESS -> {
                // The running worker sees this state when its scan finishes and rescans by itself.
                onDownloadScanCache[path]?.state = CacheElementState.NEW_EVENT_DIFFERENT_SIZE
            }
            CacheElementState.SCAN_FINISHED -> {
                onDownloadScanCache[path]?.state = CacheElementState.NEW_EVENT_DIFFERENT_SIZE
                // The earlier scan is done, so a new one is scheduled here.
                startDelayedPathScan(context, path)
            }
            CacheElementState.NEW_EVENT_DIFFERENT_SIZE -> {
            }
        }
        onDownloadScanCache[path]?.lastEventTimestamp = AlarmHelper.getTimeInMillis()
    }
    return onDownloadScanCache[path]?.state
}

/**
 * Uses one Timer per call, cancelled after its task runs.
 */
fun startDelayedPathScan(context: Context, filePath: String) {
    val timer = Timer()
    timer.schedule(
        object : TimerTask() {
            override fun run() {
                startPathScan(context, filePath)
                timer.cancel()
            }
        }, rescanTime
    )
}

/**
 * The worker reads the path back under the key "filePath". It runs expedited when quota allows and
 * as normal work otherwise.
 */
fun startPathScan(context: Context, filePath: String) {
    val inputData =
        Data.Builder()
            .putString("filePath", filePath).build()

    val onDownloadScanRequest = OneTimeWorkRequestBuilder<BDScanOnDownloadWorker>()
        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        .setInputData(inputData)
        .build()

    getSafeWMInstance(context).enqueue(onDownloadScanRequest)
}

/**
 * Serializes all cache changes coming from event handlers and workers. state is used only by
 * UPDATE_ELEMENT_STATE.
 */
@Synchronized
fun handleCacheOperation(context: Context, filePath: String, operation: CacheOperation, state: CacheElementState? = null) : CacheElementState? {
    return when (operation) {
        CacheOperation.ADD_ELEMENT -> {
            addElementToCache(context, filePath)
        }
        CacheOperation.UPDATE_ELEMENT_STATE -> {
            updateCacheElementState(filePath, state)
        }
    }
}
