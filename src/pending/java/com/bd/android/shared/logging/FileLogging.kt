/*
 * Keeps a time-limited, rotating set of numbered log files in the app's private files folder and
 * uploads them as a batch. setDeviceAndModulesInfo must run first: it binds the preferences,
 * folder path and current file, and until then logToFile writes nothing because the enabled flag
 * reads as false. start saves an enabled flag and a finish timestamp. Each logToFile call checks
 * both under fileWriteLock, stops once the deadline passes, rolls to a new file at 1 MiB and
 * appends a timestamped line. Uploads run on an IO coroutine, started when the folder holds eleven
 * files or when stop runs, and stop sends every file.
 */
package com.bd.android.shared.logging

import android.content.Context
import android.content.SharedPreferences
import clock.AlarmHelper
import com.bd.android.shared.BDUtils
import com.bd.android.shared.cloudcom.KatastifFileUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.min

@Suppress("TooManyFunctions")
object FileLogging {

    /**
     * Read inside the upload coroutine for the form fields, so it must be set before any upload
     * starts.
     */
    lateinit var extraInfoLogger: ExtraInfoLogger

    lateinit var deviceInfo: StringBuilder
    lateinit var modulesInfo: StringBuilder
    /**
     * The file that writes append to; it is swapped by size rollover in createNewFileIfNecessary
     * and by stop.
     */
    lateinit var logFile: File
    lateinit var filesDirectory: String

    /**
     * Checked by logToFile so a second batch upload isn't launched while one is still running.
     */
    private var fileSendingInProgress: Boolean = false

    private const val TAG = "FileLogging"
    private const val EPAAS_LOGS = "epaas-logs"

    private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS"
    const val MAX_LOGGING_TIME_HRS = 3L
    private const val DEFAULT_EXT_TAG = "Ext"
    private const val PREF_LOGS_KEY_FINISH_TIMESTAMP = "com.lantavia.logs.epaas.finish.timestamp"
    private const val PREF_LOGS_KEY_LOGS_ENABLED = "com.lantavia.logs.epaas.enable.state"

    /**
     * 1 MiB; a file at or above this size is closed for writing and a new number is picked.
     */
    const val MAX_FILE_SIZE = 1048576L
    private const val MAX_FILES_NUMBER = 10
    const val FOLDER_NAME = "EPaaSLogsFolder"
    const val NUMBER_REGEX = "{number}"
    const val FILE_PREFIX = "${EPAAS_LOGS}-"
    const val FILE_SUFFIX = ".txt"
    /**
     * With number 3 this gives "epaas-logs-3.txt", the pattern getFileNumber parses back.
     */
    const val FILE_BASE_NAME = "${EPAAS_LOGS}-${NUMBER_REGEX}${FILE_SUFFIX}"

    private var loggingSharedPrefs: SharedPreferences? = null
    val isEnabled: Boolean
        get() = isLoggingEnabled
    /**
     * Reads 0 when unset or before the preferences are bound, so timeElapsed is then true for any
     * current time.
     */
    private val finishTime: Long
        get() = loggingSharedPrefs?.getLong(PREF_LOGS_KEY_FINISH_TIMESTAMP, 0) ?: 0

    private val startStopLock: Any = Any()
    private val fileWriteLock: Any = Any()

    private val formattedTime: String
        get() {
            // A fresh formatter per read means no SimpleDateFormat instance, which is not
            // thread-safe, is shared between threads.
            val dateFormatter = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            return dateFormatter.format(Date(AlarmHelper.now()))
        }

    private val newestFile: File
        get() {
            val files = getFilesInFolder()
            // Picks the file modified last, so a restarted process keeps appending where it
            // stopped; an empty folder falls back to file 0.
            return files.maxByOrNull { it.lastModified() } ?: getFileByNumber(0)
        }

    private fun log(message: String) {
        BDUtils.logDebugDebug(TAG, message)
    }


    @JvmStatic
    fun removeConnectSource(jsonString: String): String {
        // Removes a "connect_source" object plus an optional trailing comma, e.g.
        // {"a":1,"connect_source":{"x":2},"b":3} becomes {"a":1,"b":3}; [^}]* ends the match at
        // the first closing brace.
        val regex = Regex("""\"connect_source\"\s*:\s*\{[^}]*\}\s*,?""")
        return regex.replace(jsonString, "")
    }

    var isLoggingEnabled: Boolean
        get() = loggingSharedPrefs?.getBoolean(PREF_LOGS_KEY_LOGS_ENABLED, false) ?: false
        set(enabled) {
            // With preferences not yet bound the setter does nothing; apply() updates memory at
            // once and writes to disk in the background.
            val editor = loggingSharedPrefs?.edit()
            editor?.putBoolean(PREF_LOGS_KEY_LOGS_ENABLED, enabled)?.apply()
        }

    private fun setFinishTime(finishTime: Long) {
        val editor = loggingSharedPrefs?.edit()
        editor?.putLong(PREF_LOGS_KEY_FINISH_TIMESTAMP, finishTime)?.apply()
    }

    private var onLogsSentCallback: (() -> Unit)? = null
    private var onNewFileCreatedCallback: (() -> Unit)? = null

    fun setOnLogsSentCallback(callback: () -> Unit) {
        onLogsSentCallback = callback
    }

    fun setOnNewLogFileCreatedCallback(callback: () -> Unit) {
        onNewFileCreatedCallback = callback
    }

    fun setDeviceAndModulesInfo(
        context: Context,
        deviceAndModulesInfo: ExtraInfoLogger,
        setExtInfoOnly: Boolean = false
    ) {
        this.deviceInfo = deviceAndModulesInfo.deviceInfo
        this.modulesInfo = deviceAndModulesInfo.modulesInfo
        this.extraInfoLogger = deviceAndModulesInfo
        log("Device and Modules info set!")
        // When setExtInfoOnly is true only the info blocks are refreshed and the preferences,
        // folder and current file stay as they were.
        if (!setExtInfoOnly) {
            loggingSharedPrefs = context.getSharedPreferences(EPAAS_LOGS, Context.MODE_PRIVATE)
            filesDirectory = context.filesDir.path
            logFile = newestFile
            log("Log file initialized with file number: ${getFileNumber(logFile)}!")
            createFolderIfNecessary()
        }
    }

    /**
     * Start logging to the files for a certain amount of hours
     */
    fun start(timeInHours: Long) {
        synchronized(startStopLock) {
            // Caps the duration, e.g. start(5) logs for 3 hours, and the deadline becomes now plus
            // 10,800,000 ms.
            val hrs = min(timeInHours, MAX_LOGGING_TIME_HRS)
            log("Will log for ${hrs} hour(s)!")
            setFinishTime(AlarmHelper.now() + TimeUnit.HOURS.toMillis(hrs))
            isLoggingEnabled = true
        }
    }

    /**
     * Stop logging to the files. All the files will be sent to the cloud
     */
    fun stop() {
        synchronized(startStopLock) {
            // The upload is launched asynchronously, and with isStop true it includes the current
            // file as well.
            sendAllFilesToCloud(true)
            setFinishTime(0)
            isLoggingEnabled = false
            // Points at a free number so the next session starts a fresh file with its own header.
            logFile = getFileByNumber(getFirstNumberAvailable())
            log("Logging stopped!")
        }
    }

    fun timeElapsed(): Boolean {
        return AlarmHelper.now() >= finishTime
    }

    @JvmStatic
    fun logToFile(message: String) {
        synchronized(fileWriteLock) {
            if (isLoggingEnabled) {
                // stop takes startStopLock while fileWriteLock is held, so code calling these in
                // the reverse order could deadlock.
                if (timeElapsed()) {
                    log("Time elapsed! Stopping logging!")
                    stop()
                } else {
                    // Matches eleven files, one for each number from 0 to 10, which is when
                    // getFirstNumberAvailable would start deleting the oldest.
                    if (getFilesInFolder().size == MAX_FILES_NUMBER + 1) {
                        if (!fileSendingInProgress) {
                            log("Max number of files reached! Sending all files to cloud!")
                            sendAllFilesToCloud(false)
                        }
                    }
                    createNewFileIfNecessary()
                    writeToFile(message)
                }
            }
        }
    }

    fun sendAllFilesToCloud(isStop: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            fileSendingInProgress = true
            val logsFormData = JSONObject().apply {
                put("partner", extraInfoLogger.partner ?: "null")
                put("appid", extraInfoLogger.appId ?: "null")
                put("platform", extraInfoLogger.platform ?: "null")
                put("sdkversion", extraInfoLogger.epaasSDKVersion ?: "null")
                put("connectdeviceid", extraInfoLogger.connectDeviceId ?: "null")
            }
            val files = getFilesInFolder()
            files.toMutableList().apply {
                // For a mid-session upload the file still being written is left out so logging can
                // keep appending to it.
                if (!isStop) removeIf {
                    it == logFile
                }
                KatastifFileUploader.uploadAll(
                    folder = EPAAS_LOGS,
                    formData = logsFormData,
                    files = this
                )
            }
            // Fires after uploadAll returns, on the IO thread and not the caller's.
            onLogsSentCallback?.invoke()
            fileSendingInProgress = false
        }
    }

    fun getFirstNumberAvailable(): Int {
        val fileNumbers = getFilesInFolder().map { getFileNumber(it) }
        // Scans 0 to 10 inclusive, e.g. files 0, 1 and 2 present gives 3; -1 means every number is
        // taken.
        val foundNumber = (0..MAX_FILES_NUMBER).find { number -> !fileNumbers.contains(number) } ?: -1
        return if (foundNumber == -1) {
            // All numbers used: the least recently modified file is deleted and its number reused,
            // so the new file takes its slot.
            getOldestFile().let {
                log("There are already $MAX_FILES_NUMBER files! Deleting file number ${getFileNumber(it)}!")
                deleteFile(it)
                getFileNumber(it)
            }
        } else {
            log("First available number is: $foundNumber!")
            foundNumber
        }
    }

    fun getOldestFile(): File {
        val files = getFilesInFolder()
        return files.minByOrNull { it.lastModified() } ?: getFileByNumber(0)
    }

    fun createFolderIfNecessary() {
        val folder = File(getFolderPath())
        when {
            folder.exists() -> BDUtils.logDebugDebug(TAG, "Folder already exists!")
            folder.mkdirs() -> BDUtils.logDebugDebug(TAG, "Folder created successfully!")
            else -> BDUtils.logDebugDebug(TAG, "Error occurred while creating folder!")
        }
    }

    fun createNewFileIfNecessary() {
        // Rollover happens before the write, so one file can grow past 1 MiB by at most the last
        // line written.
        if (logFile.length() >= MAX_FILE_SIZE) {
            logFile = getFileByNumber(getFirstNumberAvailable())
        }
        if (!logFile.exists()) {
            log("Creating new file with number: ${getFileNumber(logFile)}!")
            // The callback runs before the header is written, while the new file still doesn't
            // exist on disk.
            onNewFileCreatedCallback?.invoke()
            val infoJson = "$deviceInfo\n$modulesInfo"
            // The header is written raw, without a timestamp, and creates the file through the
            // append stream.
            writeToFile(infoJson, true)
        }
    }

    //============================ FILES OPERATIONS FUNCTIONS ============================
    fun getFolderPath(): String {
        return filesDirectory + File.separator + FOLDER_NAME
    }

    fun getFileByNumber(number: Int): File {
        val fileName = FILE_BASE_NAME.replace(NUMBER_REGEX, number.toString())
        return File(getFolderPath(), fileName)
    }

    fun deleteFile(file: File): Boolean {
        return file.delete()
    }

    fun getFileNumber(file: File): Int {
        // "epaas-logs-7.txt" yields 7; any other file in the folder with a name outside this
        // pattern makes toInt throw NumberFormatException.
        return file.name.replace(FILE_PREFIX, "").replace(FILE_SUFFIX, "").toInt()
    }

    fun writeToFile(message: String, rawLine: Boolean = false) {
        try {
            val output = FileOutputStream(logFile, true)
            // add timestamp and append
            val line = if (!rawLine) "$formattedTime $message\n" else "$message\n"
            // use closes the stream even if the write fails; each call opens and closes the file
            // once.
            output.use { it.write(line.toByteArray()) }
        } catch (e: IOException) {
            log("Error occurred while writing to file! Error: ${e.message}")
            e.printStackTrace()
        }
    }

    fun getFilesInFolder(): List<File> {
        val folder = File(getFolderPath())
        return folder.listFiles()?.toList() ?: emptyList()
    }

    fun logToFileExt(tag: String = DEFAULT_EXT_TAG, log: String) {
        logToFile(
            "${if (tag == DEFAULT_EXT_TAG) "[$tag]" else "[$DEFAULT_EXT_TAG:$tag]"} -> " + log
        )
    }

    @JvmStatic
    fun getLogTrace(): String {
        val logTrace = StringBuilder()
        // Get the current stack trace
        val stackTrace = Thread.currentThread().stackTrace

        // Filter stack trace elements to include only those related to the SDK
        val filteredTrace = stackTrace.filter { element ->
            val className = element.toString()
            // This keeps frames that mention com.lantavia...sdk or com.bd.android, and skips
            // this method's own frame.
            Regex("""^.*(com\.bitdefender\..*\.sdk|com\.bd\.android).*$""").containsMatchIn(className) &&
                !element.toString().contains("getLogTrace")
        }

        // Construct the log trace string
        for (element in filteredTrace) {
            // Each kept frame goes on its own line with an eight-space indent.
            logTrace.append("        ")
                .append(element.toString())
                .append("\n")
        }

        return logTrace.toString()
    }

}
