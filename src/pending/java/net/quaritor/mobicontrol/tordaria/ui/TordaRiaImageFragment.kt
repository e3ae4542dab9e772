/*
 * Shows an image file, named by a path passed in the fragment arguments, and falls back to the
 * system wallpaper drawable when the file is missing or cannot be decoded. newInstance stores the
 * path in the argument bundle, onCreate reads it back, and onViewCreated binds the views and then
 * starts a coroutine on the IO dispatcher for the file work. Each outcome switches to the main
 * dispatcher to hide the progress bar and fill the ImageView, so the views must be bound before
 * the coroutine starts.
 */
package net.quaritor.mobicontrol.tordaria.ui

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tordaria.LayoutIds
import tordaria.ViewIds
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

class TordaRiaImageFragment : Fragment() {

    /**
     * Stays null when there are no arguments or the key is absent, which leads to the wallpaper
     * fallback.
     */
    private var imagePath: String? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var imageView: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imagePath = it.getString(IMAGE_PATH_ARG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.tordaRiaImageFragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null path gives a null file, which takes the wallpaper branch below.
        val imageFile= imagePath?.let { File(it) }
        logger.info("Image path in fragment is {}", imagePath)
        progressBar = view.findViewById(ViewIds.progressBar)
        imageView = view.findViewById(ViewIds.imageView)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The block runs again each time the view reaches RESUMED and is cancelled when it
            // leaves that state, so the file is decoded again on every resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (imageFile != null && imageFile.exists()) {
                    // decodeFile returns null for data it cannot decode, which takes the wallpaper
                    // fallback.
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(imagePath)
                    if (bitmap != null) {
                        withContext(Dispatchers.Main) {
                            hideProgressBar()
                            imageView.setImageBitmap(bitmap)
                        }
                    } else {
                        showDefaultWallpaper()
                    }
                } else {
                    showDefaultWallpaper()
                }
            }
        }
    }

    private fun hideProgressBar() {
        progressBar.visibility=View.GONE
    }

    /**
     * Reads the wallpaper on the caller's IO context and touches views only on the main
     * dispatcher.
     */
    private suspend fun showDefaultWallpaper() {
        logger.info("Image file doesn't exist.. Setting wallpaper as default media ")
        val drawable = WallpaperManager.getInstance(activity).drawable
        withContext(Dispatchers.Main) {
            hideProgressBar()
            imageView.setImageDrawable(drawable)
        }
    }

    companion object {
        private const val IMAGE_PATH_ARG = "image_path"
        private val logger: Logger = LoggerFactory.getLogger(TordaRiaImageFragment::class.java)
        /**
         * A null path is stored as is, so the fragment will show the wallpaper.
         */
        fun newInstance(imagePath: String?): TordaRiaImageFragment {
            logger.info("Image path received in fragment {}", imagePath)
            val fragment = TordaRiaImageFragment()
            val args = Bundle()
            args.putString(IMAGE_PATH_ARG, imagePath)
            fragment.arguments = args
            return fragment
        }
    }
}
