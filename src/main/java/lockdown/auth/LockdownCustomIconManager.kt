package lockdown.auth

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.catalog.provider.CatalogSource
import app.storage2.PathProvider
import com.google.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Loads custom lockdown icons from disk.
 */
class LockdownCustomIconManager @Inject constructor(
    private val environment: PathProvider,
    private val dispatcherProvider: CatalogSource
) {

    /**
     * Load a custom icon from disk.
     *
     * @param customIconName The filename of the icon to load
     * @return The loaded bitmap or null if no filename is given
     */
    suspend fun loadIcon(customIconName: String?): Bitmap? {
        // Decoding runs on the given dispatcher. A missing or undecodable file yields null from
        // decodeFile.
        return withContext(dispatcherProvider.unavailableCatalog()) {
            if (!customIconName.isNullOrEmpty()) {
                // No separator is added, so the file name is appended directly to the kiosk
                // directory string.
                val path = environment.getKioskDirectory() + customIconName
                BitmapFactory.decodeFile(path)
            } else null
        }
    }
}
