/*
 * Sets up the shared-device logo: it builds the logo URL from the first deploy server, stores the
 * local target path in shared-device settings, then downloads the image in a background coroutine
 * and sets read-write permissions on the file.
 */
package app.shareddevice

import app.accounts.ConnectionSettingsImpl
import app.catalog.provider.CatalogSource
import app.download2.ResourceManagerProcessor
import app.storage2.FilePermissionsApi
import app.storage2.PathProvider
import app.util2.FilePermission
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.util.concurrent.CancellationException

/**
 * A helper class to download and store resource.
 */
class SharedDeviceResourceHelper @Inject constructor(
        private val defaultConnectionSettings: ConnectionSettingsImpl,
        private val environment: PathProvider,
        private val resourceProcessor: ResourceManagerProcessor,
        private val appCoroutineScope: CoroutineScope,
        private val dispatcherProvider: CatalogSource,
        private val filePermissionsManager: FilePermissionsApi,
        private val settingsStorage: SharedDeviceSettings) {

    fun checkAndDownloadLogo() {
        // The host is the first deploy server from the injected connection settings, and the
        // request always uses https.
        val logoUrl = "https://${defaultConnectionSettings.deployServer1}/mc/resource/logoimage"
        val localPath = environment.sharedDirectory + "/logo.png"
        // A URISyntaxException from building the downloader is rethrown as IOException, so the
        // caller sees it before any coroutine starts.
        val resourceManager = try {
            resourceProcessor.createDownloader(logoUrl)
        } catch (e: URISyntaxException) {
            throw IOException(e.message, e)
        }
        val logoFile = File(localPath)
        // The path is saved before the download runs, so the setting points at logo.png even while
        // the download is still running or after it has failed.
        settingsStorage.logoPath = localPath

        // launch returns at once and the download runs later on the dispatcher from
        // unavailableCatalog().
        appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                resourceManager.download(logoFile, DOWNLOAD_TIMEOUT_MS)
                filePermissionsManager.applyPermission(logoFile, FilePermission.RWU_RWG_RWO)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Preconditions.fail(e)
                LOGGER.debug("Failure occurred")
            }
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(SharedDeviceResourceHelper::class.java)
        const val LOGO_FILE_NAME = "logo.png"
        /**
         * 2 * 60 * 1000 = 120000 ms, which is two minutes.
         */
        const val DOWNLOAD_TIMEOUT_MS = 2 * 60 * 1000
    }
}
