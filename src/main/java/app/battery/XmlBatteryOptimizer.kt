/*
 * Changes a package's battery-optimization exemption by writing a templated XML file to a fixed
 * path, broadcasting an import intent that points at that file, waiting a fixed time, and then
 * asking PowerManager whether the state actually changed. Each change method throws
 * BatteryOptimizationException when the write or broadcast fails, when the wait is interrupted, or
 * when the state afterwards is not the one requested. The file is deleted after every attempt,
 * whether or not it succeeded. Each change blocks the calling thread for at least waitMillis.
 */
package app.battery

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import app.util2.StreamOpener
import app.util2.StreamUtils
import com.google.inject.Inject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URISyntaxException
import org.slf4j.LoggerFactory

class XmlBatteryOptimizer @Inject constructor(
    private val context: Context,
    private val resourceAccessor: StreamOpener
): BatteryOptimizationController {

    /**
     * Resolved once at construction and reused by every isWhitelisted call.
     */
    private val powerManager: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    companion object {
        /**
         * The import's completion is never observed directly, so this fixed 5000 ms pause is the
         * only gap before the state is checked.
         */
        private const val waitMillis = 5000L
        private const val templateFileName = "battery_optimize.xml"
        private const val persistFilePath = "/sdcard/honeywell/persist/" + "BatteryOptimize.xml"
        /**
         * The single %s is replaced by the file path in sendImportIntent.
         */
        private const val importIntentFormat = "intent:#Intent;" + "action=com.honeywell.ezconfig.intent.action.IMPORT_XML;" + "S.path=%s;" + "launchFlags=0x1400020;" + "end"
        /**
         * Passed as the second format argument into the XML template.
         */
        private const val EXCLUDE = 0
        private const val INCLUDE = 1

        private val log = LoggerFactory.getLogger(XmlBatteryOptimizer::class.java)
    }

    /*
     * Battery optimization Inclusion
     */
    override fun removeFromWhitelist(packageName: String) {
        applyXmlSetting(packageName, INCLUDE)

        // Success for inclusion means the package is no longer ignoring optimizations, so a
        // still-whitelisted package is treated as a failure.
        if (isWhitelisted(packageName)) {
            throw BatteryOptimizationException("Exception in battery optimization inclusion")
        }
    }

    override fun isWhitelisted(packageName: String): Boolean {
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    /*
     * Battery optimization Exclusion
     */
    @Throws(BatteryOptimizationException::class)
    override fun addToWhitelist(packageName: String) {
        applyXmlSetting(packageName, EXCLUDE)

        if (!isWhitelisted(packageName)) {
            throw BatteryOptimizationException("Exception in battery optimization exclusion")
        }
    }

    @Throws(BatteryOptimizationException::class)
    private fun applyXmlSetting(packageName: String, mode: Int) {
        try {
            writeSettingsXml(packageName, mode, persistFilePath)

            sendImportIntent(persistFilePath)

            // The sleep gives the broadcast receiver time to import the file before the caller's
            // whitelist check runs.
            Thread.sleep(waitMillis)
        } catch (e: IOException) {
            throw BatteryOptimizationException("Battery optimization failed", e)
        }
        catch (e: URISyntaxException) {
            throw BatteryOptimizationException("Battery optimization failed", e)
        }
        catch (e: InterruptedException) {
            // An interrupt ends the wait early; the interrupt status is kept and the attempt is
            // reported as failed instead of running the whitelist check early.
            log.error("Exception :", e)
            Thread.currentThread().interrupt()
            throw BatteryOptimizationException("Battery optimization failed", e)
        } finally {
            // Runs on success and on every failure path, so the file does not persist; a false
            // delete result is only logged.
            val result = File(persistFilePath).delete()
            log.debug("File {} is deleted : {}", persistFilePath, result)
        }
    }

    @Throws(URISyntaxException::class)
    private fun sendImportIntent(path: String) {
        val intentUriString = String.format(importIntentFormat, path)
        // A malformed URI string raises URISyntaxException, which applyXmlSetting turns into
        // BatteryOptimizationException.
        val importIntent = Intent.parseUri(intentUriString, Intent.URI_INTENT_SCHEME)
        context.sendBroadcast(importIntent)
        log.debug("Intent Sent: {} ", intentUriString)
    }

    @Throws(IOException::class)
    fun writeSettingsXml(packageName: String, mode: Int, path: String) {
        val xmlFile = File(path)

        // A false result only means the file already exists; writing continues and replaces its
        // contents.
        val result = xmlFile.createNewFile()
        if (!result) {
            log.warn("File already exists")
        }

        if (xmlFile.exists()) {
            var baseContent: InputStream? = null
            try {
                baseContent = resourceAccessor.open(templateFileName)

                val template = StreamUtils.readToString(baseContent, Charsets.UTF_8.name())

                // The template is filled positionally, with the package name first and the mode
                // second, for example "com.example" and 1 for inclusion.
                val xmlContent = String.format(template, packageName, mode)

                StreamUtils.writeToFile(xmlContent, xmlFile)

                log.debug("xml file data: {}", xmlContent)

            } finally {
                // Closes the template stream even when reading or writing throws.
                baseContent?.close()
            }
        }
    }

    fun getXmlFilePath(): String = persistFilePath
}
