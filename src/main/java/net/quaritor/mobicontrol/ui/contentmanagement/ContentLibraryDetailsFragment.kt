/*
 * Shows the details of one content library file and lets the user open, download, switch version
 * of or delete it. The activity-scoped view model is the source of data: onStart collects its
 * content flow and also renders its current item at once, and every emission goes through
 * updateFileDetails into fillView and updateButtonAndMenu. Those two methods fill the labelled
 * rows and pick the action button state and the title bar overflow menu. Menu choices lead to a
 * version picker or to delete dialogs, which call back into the view model. View fields are bound
 * in onCreateView, so nothing may be rendered before it has run.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.catalog.provider.CatalogSource
import app.content.ContentItem
import app.content.FileIconResolver
import app.dialog.IconType
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder
import net.quaritor.mobicontrol.ui.TitleBarManager
import net.quaritor.mobicontrol.ui.UiHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import toast.ToastManager
import app.util2.FileSizeFormatter
import strings.ContextWrapperHolder
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import javax.inject.Inject

class ContentLibraryDetailsFragment : Fragment(), BackKeyOverrideHandler {
    /**
     * Resource id of the message shown when the current version cannot be deleted.
     */
    private val cantDeleteLatestPushVersionDialogResourceString = R.string.content_library_dialog_the_latest_version_of_a_pushed_file_cannot_be_deleted_from_the_device

    @Inject
    internal lateinit var toastManager: ToastManager

    /**
     * Obtained in onCreate from a ViewModelProvider owned by the activity, so the same instance is
     * shared by everything in that activity that requests this class.
     */
    internal lateinit var libraryDetailsViewModel: ContentLibraryDetailsViewModel

    @Inject
    private lateinit var dispatcherProvider: CatalogSource

    /**
     * Themed wrapper set in onCreateView. It is used for strings, colours and size formatting, so
     * it is only valid once the view exists.
     */
    internal lateinit var context: ContextThemeWrapper
    /**
     * The progress bar's rotation animator, kept so it can be cancelled when the view is recreated
     * or the fragment is destroyed.
     */
    private var animator: ObjectAnimator? = null
    /**
     * The collector started in onStart, kept so a later onStart can cancel it before starting
     * another.
     */
    private var contentInfoJob: Job? = null

    private lateinit var dateFormat: DateFormat
    private lateinit var progressBar: View
    private lateinit var button: TextView
    private lateinit var fileDetails: View
    private lateinit var noFileDetails: View
    private lateinit var documentIcon: ImageView
    private lateinit var noFileInfo: TextView

    private lateinit var filenameVH: ItemViewHolder
    private lateinit var descriptionVH: ItemViewHolder
    private lateinit var modifiedDateVH: ItemViewHolder
    private lateinit var versionVH: ItemViewHolder
    private lateinit var sizeVH: ItemViewHolder
    private lateinit var categoriesVH: ItemViewHolder
    private lateinit var effectiveDateVH: ItemViewHolder
    private lateinit var expiryDateVH: ItemViewHolder
    private lateinit var downloadMethodVH: ItemViewHolder

    /**
     * Runs on the view lifecycle scope and is suspended while the view is below STARTED. The toast
     * is shown on the context returned by idleCatalog().
     */
    private fun deleteOldVersions() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            try {
                libraryDetailsViewModel.deleteContentInfoItem()
                withContext(dispatcherProvider.idleCatalog()) {
                    toastManager.show(context.getString(R.string.cm_delete_old_versions_done, libraryDetailsViewModel.contentInfoItem?.title))
                }
            } catch (e: CancellationException) {
                LOGGER.debug("Coroutine was cancelled", e)
                throw e
            } catch (t: Throwable) {
                LOGGER.warn("Failed to delete content info item", t)
            }
        }
    }

    /**
     * Writes every row from the item. Each optional row either restores the normal value style or
     * applies the no-data appearance, because a style set for an earlier item would otherwise stay
     * on the reused TextView.
     */
    private fun fillView(contentInfoItem: ContentItem) {
        filenameVH.value.text = contentInfoItem.title
        // Lets a long title scroll inside its TextView.
        filenameVH.value.movementMethod = ScrollingMovementMethod()
        documentIcon.setImageResource(FileIconResolver.iconForFileName(contentInfoItem.fileName))

        updateButtonAndMenu(contentInfoItem)

        val description = contentInfoItem.description
        if (!description.isNullOrEmpty()) {
            restoreValueStyle(descriptionVH.value)
            descriptionVH.value.text = description
        } else {
            descriptionVH.value.setText(R.string.cm_no_description)
            TextViewCompat.setTextAppearance(
                descriptionVH.value,
                R.style.MobiControl_Details_Secondary_TextAppearance_NoData
            )
        }
        // The modified date is formatted without a zero check, unlike the effective and expiry
        // dates below.
        modifiedDateVH.value.text = dateFormat.format(Date(contentInfoItem.modifiedDate))
        sizeVH.value.text = FileSizeFormatter.formatSize(ContextWrapperHolder(context), contentInfoItem.size)
        versionVH.value.text = contentInfoItem.versionNo

        // A value of zero or below means no effective date, and the row shows the no-data text.
        if (contentInfoItem.effectiveDate > 0) {
            restoreValueStyle(effectiveDateVH.value)
            effectiveDateVH.value.text = dateFormat.format(Date(contentInfoItem.effectiveDate))
        } else {
            effectiveDateVH.value.setText(R.string.cm_no_data)
            TextViewCompat.setTextAppearance(
                effectiveDateVH.value,
                R.style.MobiControl_Details_Secondary_TextAppearance_NoData
            )
        }

        if (contentInfoItem.expiryDate > 0) {
            restoreValueStyle(expiryDateVH.value)
            expiryDateVH.value.text = dateFormat.format(Date(contentInfoItem.expiryDate))
            // The expiring colour is applied after restoreValueStyle. The next fill resets it
            // through restoreValueStyle when the item is no longer expiring.
            if (contentInfoItem.isExpiring) {
                expiryDateVH.value.setTextColor(ContextCompat.getColor(context, R.color.document_expiring_date))
            }
        } else {
            expiryDateVH.value.setText(R.string.cm_no_data)
            TextViewCompat.setTextAppearance(
                expiryDateVH.value,
                R.style.MobiControl_Details_Secondary_TextAppearance_NoData
            )
        }

        downloadMethodVH.value.setText(
            if (contentInfoItem.isOnDemand) R.string.cm_download_method_on_demand else R.string.cm_download_method_push
        )

        // Categories are filled only while the fragment is attached. Labels are joined with the
        // default ", " separator, so ["A", "B"] shows as "A, B".
        Preconditions.actIfNotNull(activity) { activity: FragmentActivity ->
            if (contentInfoItem.labels.isEmpty()) {
                categoriesVH.value.text = activity.getString(R.string.cm_no_data)
                TextViewCompat.setTextAppearance(
                    categoriesVH.value,
                    R.style.MobiControl_Details_Secondary_TextAppearance_NoData
                )
            } else {
                restoreValueStyle(categoriesVH.value)
                categoriesVH.value.text = contentInfoItem.labels.joinToString()
            }
        }
    }

    /**
     * Copies colour, typeface and pixel text size from the modified-date value. fillView never
     * gives that row the no-data style, so it serves as the reference for the normal value look.
     */
    private fun restoreValueStyle(view: TextView) {
        val reference = modifiedDateVH.value
        view.setTextColor(reference.textColors)
        view.typeface = reference.typeface
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, reference.textSize)
    }

    /**
     * Builds a version list entry such as "3 \t(date)". The created date is used when the modified
     * date is 0.
     */
    private fun getItemVersionText(contentInfoItem: ContentItem): String {
        var modificationDate = contentInfoItem.modifiedDate
        if (modificationDate == 0L) {
            modificationDate = contentInfoItem.createdDate
        }
        return contentInfoItem.versionNo + " \t(" + dateFormat.format(modificationDate) + ")"
    }

    /**
     * Always returns true, so every menu click counts as handled. A null from
     * isContentInfoItemDeletable() is treated like false and shows the cannot-delete dialog.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.versions) {
            selectVersion()
        } else if (item.itemId == R.id.delete) {
            if (libraryDetailsViewModel.isContentInfoItemDeletable() == true) {
                startDeleteVersionsDialog()
            } else {
                startCantDeleteLatestPushVersionDialog()
            }
        }
        return true
    }

    /**
     * Builds a single-choice list of all versions. Radio button ids are the list index plus one,
     * and the current version starts checked.
     */
    @SuppressLint("ResourceType")
    private fun selectVersion() {
        val fragmentActivity = activity ?: return
        val contentInfoItems = libraryDetailsViewModel.getAllVersions()
        val selectedContentInfoItem = libraryDetailsViewModel.contentInfoItem
        val alertDialogContentBuilder = AlertDialogContentBuilder.createAlertDialogContentBuilder(fragmentActivity)
        val radioGroup = alertDialogContentBuilder.radioGroup

        // Stays -1 when no listed version matches the current item. Example: with three versions
        // and the current one at index 1, selectedItemId is 2.
        var selectedItemId = -1
        for (i in contentInfoItems.indices) {
            if (selectedContentInfoItem != null) {
                if (contentInfoItems[i].id == selectedContentInfoItem.id) {
                    selectedItemId = i + 1
                }
            }
            alertDialogContentBuilder.addRadioButtonToGroup(
                getItemVersionText(contentInfoItems[i]), i + 1,
                (selectedContentInfoItem != null && contentInfoItems[i].id == selectedContentInfoItem.id)
            )
        }
        val selectedId = selectedItemId
        alertDialogContentBuilder
            .setIcon(IconType.NONE)
            .setTitle(R.string.cm_versions)
            .setMessage(null)
            .showButtonDivider()
            .setPositiveButton(resources.getString(R.string.str_btn_ok)) { dialog: DialogInterface, _: Int ->
                if (radioGroup.checkedRadioButtonId != selectedId) {
                    // A new version is loaded only if the checked id differs from the one checked
                    // at first. Checking id 3 in the example maps back to contentInfoItems[2] and
                    // loads that item by its contentId.
                    libraryDetailsViewModel.loadContentInfoItemById(contentInfoItems[radioGroup.checkedRadioButtonId - 1].contentId)
                }
                dialog.dismiss()
            }
            .setNegativeButton(
                ContextCompat.getColor(fragmentActivity, R.color.secondary_grey_text_color),
                resources.getString(R.string.btn_cancel)
            ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            .create().show()
    }


    /**
     * Error dialog with only an OK button. It is shown instead of the delete confirmation when the
     * view model reports the item as not deletable.
     */
    private fun startCantDeleteLatestPushVersionDialog() {
        Preconditions.actIfNotNull(activity) { activity: FragmentActivity ->
            AlertDialogContentBuilder.createAlertDialogContentBuilder(activity)
                .setIcon(R.drawable.ic_alert_dialog_has_error)
                .setTitle(R.string.content_library_error_deleting_file_version)
                .setMessage(cantDeleteLatestPushVersionDialogResourceString)
                .setPositiveButton(R.string.str_btn_ok) { dialog, _ -> dialog!!.dismiss() }
                .show()
        }
    }

    /**
     * Asks for confirmation before deleting. The red Delete button starts deleteOldVersions and
     * then dismisses the dialog, and Cancel only dismisses it.
     */
    private fun startDeleteVersionsDialog() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, _ ->
                deleteOldVersions()
                dialog.dismiss()
            }
        Preconditions.actIfNotNull(activity) { activity: FragmentActivity ->
            AlertDialogContentBuilder.createAlertDialogContentBuilder(activity)
                .setIcon(R.drawable.ic_delete_bucket_red)
                .setNegativeButton(
                    ContextCompat.getColor(
                        activity,
                        R.color.secondary_grey_text_color
                    ), resources.getString(R.string.cancel)
                ) { dialogInterface, _ -> dialogInterface.dismiss() }
                .setPositiveButton(
                    ContextCompat.getColor(activity, R.color.holo_red_dark),
                    resources.getString(R.string.delete),
                    dialogClickListener
                )
                .setTitle(R.string.content_library_dialog_delete_file_version)
                .setMessage(R.string.content_library_dialog_do_you_want_to_delete_this_version_of_the_file_from_the_device)
                .show()
        }
    }

    /**
     * Chooses one of four states for the action button and menu, checked in this order: expired,
     * queued for download, downloaded, or not yet downloaded. Each state sets the overflow menu
     * again, which replaces the menu set in onStart.
     */
    private fun updateButtonAndMenu(contentInfoItem: ContentItem) {
        val titleBarManager: TitleBarManager? = UiHelper.getTitleBarManager(activity)
        // An expired item gets a disabled "expired" button with the expired background and red
        // text, and the progress bar is hidden.
        if (contentInfoItem.isExpired) {
            titleBarManager?.setMoreButtonMenu(R.menu.content_library_detail_version_option) { menuItem: MenuItem ->
                onMenuItemClick(
                    menuItem
                )
            }
            progressBar.visibility = View.GONE
            button.setText(R.string.content_library_button_expired)
            button.isEnabled = false
            button.setBackgroundResource(R.drawable.content_library_button_expired)
            button.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.secondary_persian_red_text_color,
                    null
                )
            )
        } else {
            // The normal background and blue text are set before the branches below, so they also
            // undo the look of an earlier expired item.
            button.setBackgroundResource(R.drawable.content_library_button)
            button.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.primary_blue_gradient_8,
                    null
                )
            )
            // While the item is queued, the button is disabled and left blank, and the spinning
            // progress bar takes its place.
            if (libraryDetailsViewModel.isContentInfoItemQueuedForDownloading(contentInfoItem)) {
                titleBarManager?.setMoreButtonMenu(R.menu.content_library_detail_version_option) { menuItem: MenuItem ->
                    onMenuItemClick(
                        menuItem
                    )
                }
                progressBar.visibility = View.VISIBLE
                button.isEnabled = false
                button.text = ""
            } else {
                progressBar.visibility = View.GONE
                if (contentInfoItem.isDownloaded) {
                    // A downloaded item gets the version options menu only when it is pushed and
                    // is the latest version or a future one. Otherwise it gets the plain detail
                    // options menu. Its button opens the file.
                    titleBarManager?.setMoreButtonMenu(if (!contentInfoItem.isOnDemand && libraryDetailsViewModel.isContentInfoItemLatestOrInTheFuture()) R.menu.content_library_detail_version_option else R.menu.content_library_detail_options) { menuItem: MenuItem ->
                        onMenuItemClick(
                            menuItem
                        )
                    }
                    button.isEnabled = true
                    button.setOnClickListener { clickedButton: View? -> libraryDetailsViewModel.openContentInfoItem() }
                    button.setText(R.string.content_library_button_open)
                } else {
                    // A file that is not downloaded gets a Download button. The click starts the
                    // download and switches at once to the busy look, before any new state arrives
                    // from the flow.
                    titleBarManager?.setMoreButtonMenu(R.menu.content_library_detail_version_option) { menuItem: MenuItem ->
                        onMenuItemClick(
                            menuItem
                        )
                    }
                    button.isEnabled = true
                    button.setText(R.string.content_library_button_download)
                    button.setOnClickListener {
                        libraryDetailsViewModel.downloadContentInfoItem()
                        progressBar.visibility = View.VISIBLE
                        button.text = ""
                    }
                }
            }
        }
    }

    /**
     * A null item hides the details panel and shows the empty panel with a "no file info" message.
     * Otherwise the item is rendered and then passed to the view model to update its read status.
     */
    internal fun updateFileDetails(contentInfoItem: ContentItem?) {
        if (contentInfoItem == null) {
            fileDetails.visibility = View.GONE
            noFileDetails.visibility = View.VISIBLE
            noFileInfo.setText(R.string.content_library_no_file_info_found)
        } else {
            fillView(contentInfoItem)
            libraryDetailsViewModel.updateContentInfoItemReadStatus(contentInfoItem)
            fileDetails.visibility = View.VISIBLE
            noFileDetails.visibility = View.GONE
        }
    }

    /**
     * Member injection and view model lookup run before super.onCreate, so both are ready for any
     * later lifecycle callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val injector = InjectorAccess.getInjector()
        injector.injectMembers(this)
        val factory = injector.getInstance(ContentLibraryDetailsViewModel.ContentLibraryDetailsFactory::class.java)
        libraryDetailsViewModel =
            ViewModelProvider(requireActivity(), factory).get(
                ContentLibraryDetailsViewModel::class.java
            )
        super.onCreate(savedInstanceState)
    }

    @Suppress("UseRequireInsteadOfGet")
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Returns a null view when there is no activity. Otherwise it builds a themed context from
        // the application context and inflates the layout with a cloned inflater, so the layout
        // picks up the content management style.
        Preconditions.checkNotNull(activity)
        val fragmentActivity = activity
        return if (fragmentActivity != null) {
            context =
                ContextThemeWrapper(
                    fragmentActivity.applicationContext,
                    R.style.MobiControl_ContentManagement
                )
            val localInflater = inflater.cloneInContext(context)
            // Inflated with a null root, so the container's layout parameters are not applied.
            val fragmentView =
                localInflater.inflate(R.layout.fragment_content_management_details, null)
            // Uses the device's short date format taken from the application context.
            dateFormat = android.text.format.DateFormat.getDateFormat(fragmentActivity.applicationContext)
            progressBar = fragmentView.requireViewById(R.id.progress_bar)
            button = fragmentView.requireViewById(R.id.cm_button)

            fileDetails = fragmentView.requireViewById(R.id.file_details_panel)
            noFileDetails = fragmentView.requireViewById(R.id.empty)
            noFileInfo = fragmentView.requireViewById(R.id.content_library_file_information)

            // Each row layout is wrapped in an ItemViewHolder and its title label is set once
            // here. fillView later changes only the value side.
            val filenameView = fragmentView.requireViewById<View>(R.id.filenameItem)
            documentIcon = filenameView.requireViewById(R.id.icon)
            filenameVH = ItemViewHolder.create(filenameView)
            filenameVH.title.setText(R.string.cm_file_details_filename)

            val descriptionView = fragmentView.requireViewById<View>(R.id.descriptionItem)
            descriptionVH = ItemViewHolder.create(descriptionView)
            descriptionVH.title.setText(R.string.cm_description_new)

            val versionView = fragmentView.requireViewById<View>(R.id.versionItem)
            versionVH = ItemViewHolder.create(versionView)
            versionVH.title.setText(R.string.cm_version)

            val dataSizeView = fragmentView.requireViewById<View>(R.id.dataSizeItem)
            sizeVH = ItemViewHolder.create(dataSizeView)
            sizeVH.title.setText(R.string.cm_size_new)

            val modifiedDateView = fragmentView.requireViewById<View>(R.id.modifiedDateItem)
            modifiedDateVH = ItemViewHolder.create(modifiedDateView)
            modifiedDateVH.title.setText(R.string.cm_modified_date)

            val categoriesView = fragmentView.requireViewById<View>(R.id.categoriesItem)
            categoriesVH = ItemViewHolder.create(categoriesView)
            categoriesVH.title.setText(R.string.cm_category)

            val efectiveDateView = fragmentView.requireViewById<View>(R.id.effectiveDateItem)
            effectiveDateVH = ItemViewHolder.create(efectiveDateView)
            effectiveDateVH.title.setText(R.string.cm_effective_date)

            val expiryDateView = fragmentView.requireViewById<View>(R.id.expiryDateItem)
            expiryDateVH = ItemViewHolder.create(expiryDateView)
            expiryDateVH.title.setText(R.string.cm_expiry_date)

            val downloadMethodView = fragmentView.requireViewById<View>(R.id.downloadMethodItem)
            downloadMethodVH = ItemViewHolder.create(downloadMethodView)
            downloadMethodVH.title.setText(R.string.cm_download_method_new)

            fragmentView
        } else null
    }

    /**
     * Stops the endless rotation so the animator does not keep running after the fragment is gone.
     */
    override fun onDestroy() {
        animator?.cancel()
        animator = null
        super.onDestroy()
    }

    /**
     * Pairs the title and value TextViews of one details row. The row must contain views with the
     * ids title and itemValue, or requireViewById throws.
     */
    private class ItemViewHolder private constructor(val title: TextView, val value: TextView) {
        companion object {
            fun create(from: View): ItemViewHolder {
                return ItemViewHolder(from.requireViewById(R.id.title), from.requireViewById(R.id.itemValue))
            }
        }
    }

    /**
     * Sets up the details title bar each time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        val titleBarManager: TitleBarManager? = UiHelper.getTitleBarManager(activity)
        titleBarManager?.setActionBarToDetailsScreenView()
        titleBarManager?.setTitle(R.string.cm_doc_details)
        titleBarManager?.disableSearchButton()
        titleBarManager?.disableSettingsButton()
        // This default menu stays only until updateButtonAndMenu sets a menu for an item.
        titleBarManager?.setMoreButtonMenu(R.menu.content_library_detail_options,
            { menuItem: MenuItem ->
                onMenuItemClick(
                    menuItem
                )
            }
        )
        // Cancels any earlier collector so repeated starts do not run two collections of the same
        // flow.
        contentInfoJob?.cancel()
        // Runs on the fragment lifecycle scope, not the view lifecycle scope, and is suspended
        // while the fragment is below STARTED.
        contentInfoJob = lifecycleScope.launchWhenStarted {
            libraryDetailsViewModel.contentInfoFlow.collect { contentInfoItem ->
                updateFileDetails(contentInfoItem)
            }
        }
        // Renders the item the view model holds now, because the flow collection above starts only
        // after this method returns.
        updateFileDetails(libraryDetailsViewModel.contentInfoItem) // update immediately
    }

    @SuppressLint("Recycle")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.animator?.cancel()
        val animator = ObjectAnimator.ofFloat(progressBar, View.ROTATION, FROM_DEGREE, TO_DEGREE).apply {
            duration = ANIMATION_DURATION.toLong()
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        animator.start()
        this.animator = animator
    }

    /**
     * Always returns false.
     */
    override fun handleBackKey(): Boolean = false

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(ContentLibraryDetailsFragment::class.java)
        /**
         * Length in milliseconds of one full turn of the progress bar.
         */
        private const val ANIMATION_DURATION = 1000
        private const val FROM_DEGREE = 0.0f
        private const val TO_DEGREE = 360.0f
    }
}
