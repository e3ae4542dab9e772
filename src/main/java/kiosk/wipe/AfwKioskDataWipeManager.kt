/*
 * Clears the contents of the kiosk and kiosk-auth directories on a coroutine launched in appScope
 * with the context from dispatcherProvider.unavailableCatalog(). wipe() only starts that job and
 * returns true at once, so the true result does not mean the files are already gone.
 */
package kiosk.wipe

import app.catalog.provider.CatalogSource
import app.storage2.PathProvider
import com.google.inject.Inject
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AfwKioskDataWipeManager @Inject constructor(
        private val environment: PathProvider,
        private val dispatcherProvider: CatalogSource,
        private val appScope: CoroutineScope
) : KioskWiper {

    override fun wipe(): Boolean {
        doWipeKioskFolder()
        return true
    }

    private fun doWipeKioskFolder() {
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            logger.debug("--started--")
            // The two folders are cleared one after the other within the same job.
            deleteFolderContents(environment.kioskDirectory)
            deleteFolderContents(environment.kioskAuthDirectory)
            logger.debug("--ended--")
        }
    }

    private fun deleteFolderContents(folderPath: String) {
        logger.debug("folderPath: {}", folderPath)
        val folder = toFile(folderPath)

        // A missing path, or a path that is a plain file, is skipped without logging.
        if (folder.exists() && folder.isDirectory) {
            // listFiles returns null when the folder cannot be read, which is logged the same as
            // an empty folder.
            val files = folder.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (f in files) {
                    // File.delete removes only files and empty directories. A non-empty
                    // subdirectory fails and logs false, because nothing recurses into it.
                    val deleted = f.delete()
                    logger.debug("{} deleted - {}", f.path, deleted)
                }
            } else {
                logger.debug("Empty folder")
            }
        }
    }

    fun toFile(path: String): File = File(path)

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(AfwKioskDataWipeManager::class.java)
    }
}
