/*
 * Shows the allowed status-bar notifications in a swipeable list, or an error panel when started
 * with a true is_error extra. On the normal path, onCreate requests the injector asynchronously,
 * injects the store, filter, bus and path fields, then builds the adapter on the UI thread and
 * subscribes to two message-bus destinations. Bus messages about a posted or removed key patch the
 * adapter in place and fall back to a full reload when the key is not found. While resumed, a
 * one-second ticker rebinds the visible rows, and the clear-all item shows only while dismissible
 * entries exist.
 */
package net.quaritor.mobicontrol.lockdown.notification

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.inject.Inject
import com.google.inject.Injector
import app.storage2.PathProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import notificationfilter.NotificationFilterHelper
import app.notification.SotiStatusBarNotification
import app.notification.NotificationManagerException
import app.notification.NotificationStore
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlinx.coroutines.Dispatchers

/**
 * Displays the allowed notifications in a list
 */
class NotificationActivity : AppCompatActivity() {

    /**
     * Filled only after the injector callback in displayNotifications has run, so on the error
     * path this and the other injected fields stay uninitialized.
     */
    @Inject
    private lateinit var notificationManager: NotificationStore

    @Inject
    private lateinit var notificationFilterHelper: NotificationFilterHelper

    @Inject
    private lateinit var messageBus: MessageBus

    @Inject
    private lateinit var environment: PathProvider

    /**
     * Nullable so setupUI and the timestamp ticker can bail out instead of throwing when the view
     * lookup yields nothing.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var noNotification: View
    private lateinit var errorNotice: View
    private lateinit var noNotificationText: TextView
    /**
     * Set once from the intent in onCreate; when true, onResume and onPause skip the loading and
     * ticker work because no adapter is ever built.
     */
    private var isErrorDisplayed: Boolean = false

    /**
     * Null until onPrepareOptionsMenu runs, so visibility updates made before the menu exists are
     * skipped.
     */
    private var clearAllMenuItem: MenuItem? = null

    private var notificationAdapter: NotificationListAdapter? = null

    /**
     * Kept so a second onResume cancels the previous ticker instead of running two in parallel.
     */
    private var updateNotificationTimestampJob: Job? = null

    /**
     * Building the adapter before loading matters, because loadNotifications does nothing while
     * notificationAdapter is null.
     */
    private val setupUIRunnable = Runnable {
        setupUI()
        loadNotifications()
    }

    private val notificationListener = MessageReceiver { message ->
        if (message.hasDestination("net.quaritor.mobicontrol.notification.lockdown.refresh")) {
            val packageName = message.extras.getString("net.quaritor.mobicontrol.notification.package")
            val key = message.extras.getString("net.quaritor.mobicontrol.notification.key")

            // An empty key cannot be matched against adapter items, and packages rejected by the
            // filter helper must never reach the list.
            if (key.isNullOrEmpty() || !notificationFilterHelper.isAllowed(packageName)) {
                LOGGER.debug("Package: $packageName key: $key, ignore")
                return@MessageReceiver
            }

            when {
                // Removed is checked first, so a message carrying both flags is treated as a
                // removal only.
                message.hasFlag("status_bar_notification_removed") -> handleNotificationRemoved(key)
                message.hasFlag("status_bar_notification_posted") -> handleNotificationPosted(key)
            }
        } else if (message.hasDestination("net.quaritor.mobicontrol.lockdown.autolaunch") &&
            message.hasFlag("lockdown_profile_switched")
        ) {
            // A profile switch can change which packages are allowed, so the whole list is rebuilt
            // rather than patched.
            loadNotifications()
        }
    }

    private fun displayError(errorMessage: String?) {
        noNotification.visibility = View.GONE
        errorNotice.visibility = View.VISIBLE
        noNotificationText.text = errorMessage
    }

    private fun displayNotifications() {
        errorNotice.visibility = View.GONE

        // The callback can arrive on another thread, so UI setup is posted back with runOnUiThread
        // after the members are injected.
        InjectorAccess.getInjectorAsync { injector: Injector ->
            injector.injectMembers(this)
            LOGGER.debug("Got injector!")
            runOnUiThread(setupUIRunnable)
        }
    }

    private fun handleNotificationPosted(key: String) {
        // The full list is read on the calling thread, and the same snapshot is passed to upsert,
        // presumably so the adapter can place the new entry consistently with it.
        val allNotifications: List<SotiStatusBarNotification> = notificationFilterHelper.getNotifications()
        val newNotification = allNotifications.firstOrNull { it.key == key }

        if (newNotification != null) {
            runOnUiThread {
                notificationAdapter?.let {
                    it.upsert(newNotification, allNotifications)
                    noNotification.visibility = View.GONE
                    reevaluateClearAllMenuitem()
                }
            }
        } else {
            // The key passed the filter but is missing from the helper's list, so the adapter is
            // resynchronised from scratch.
            loadNotifications()
            LOGGER.warn("$key data mismatch, simply reload")
        }
    }

    private fun handleNotificationRemoved(key: String) {
        runOnUiThread {
            notificationAdapter?.let { adapter ->
                if (adapter.removeById(key)) {
                    if (adapter.itemCount == 0) {
                        noNotification.visibility = View.VISIBLE
                    }
                    reevaluateClearAllMenuitem()
                } else {
                    loadNotifications()
                    LOGGER.warn("$key data mismatch, simply reload")
                }
            }
        }
    }

    /**
     * replaceAll and the view refresh are both posted to the UI thread.
     * Before setupUI this leaves the list untouched.
     */
    private fun loadNotifications() {
        runOnUiThread {
            notificationAdapter?.let {
                it.replaceAll(notificationFilterHelper.getNotifications())
            }

            updateUI()
        }
    }

    private fun reevaluateClearAllMenuitem() {
        notificationAdapter?.let {
            // Example: if the adapter holds three entries and none is dismissible, the clear-all
            // item is hidden.
            clearAllMenuItem?.isVisible = it.hasDismissible()
        }
    }

    private fun setupUI() {
        // If the recycler view was not found, the method returns before subscribing, so no bus
        // messages are handled.
        val recyclerViewRef = recyclerView ?: return
        // Subscribing happens before the adapter exists; posted and removed handlers skip their UI
        // work until notificationAdapter is assigned.
        DESTINATIONS.forEach { messageBus.subscribe(it, notificationListener) }

        notificationAdapter = NotificationListAdapter(environment, notificationManager)
        // set item layout (LinearLayoutManager lays out each item in a list)
        recyclerViewRef.layoutManager = LinearLayoutManager(this)
        // improves performance since the adapter is not invalidating the parent
        recyclerViewRef.setHasFixedSize(true)
        recyclerViewRef.addItemDecoration(ItemDividerDecoration(this))

        // No drag directions and both horizontal swipe directions, so rows can be swiped away but
        // never reordered.
        val swipeCallback = SwipeToDismissCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
        ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerViewRef)

        recyclerViewRef.adapter = notificationAdapter
    }

    private fun subscribeUpdateNotificationTimestamp() {
        updateNotificationTimestampJob?.cancel()
        // Emits once immediately, then once every UPDATE_TIMEOUT_MS, until the job is cancelled or
        // lifecycleScope ends.
        updateNotificationTimestampJob = flow {
            while (true) {
                emit(Unit)
                delay(UPDATE_TIMEOUT_MS)
            }
        }
            .flowOn(Dispatchers.IO)
            .map {
                updateNotificationTimestamp()
            }
            .catch { t ->
                LOGGER.error("Error while updating Notification Timestamp!", t)
            }
            .launchIn(lifecycleScope)
    }

    private fun unsubscribeUpdateNotificationTimestamp() {
        updateNotificationTimestampJob?.cancel()
    }

    private fun updateNotificationTimestamp() {
        val recyclerView = this.recyclerView
        if (recyclerView == null) {
            LOGGER.info("Recycler view is not initialized!")
            return
        }

        if (notificationAdapter == null) {
            LOGGER.info("Adapter is not initialized!")
            return
        }

        val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager
        if (linearLayoutManager == null) {
            LOGGER.info("LinearLayoutManager is not initialized!")
            return
        }

        // calculate the number of visible item
        val visibleItemCount: Int =
            linearLayoutManager.findLastVisibleItemPosition() - linearLayoutManager.findFirstVisibleItemPosition() + 1
        // The non-null payload 1 is passed as a partial-change marker rather than requesting a
        // full rebind of those rows.
        notificationAdapter?.notifyItemRangeChanged(
            linearLayoutManager.findFirstVisibleItemPosition(),
            visibleItemCount,
            1
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateUI() {
        notificationAdapter?.let {
            // The empty-state view is the only feedback when filtering leaves nothing to show.
            noNotification.visibility = if (it.itemCount == 0) View.VISIBLE else View.GONE
            it.notifyDataSetChanged()
            reevaluateClearAllMenuitem()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_main)

        // Use the toolbar as the action bar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        toolbar.setBackgroundResource(R.color.notification_actionbar)

        recyclerView = findViewById(R.id.recycler_view)
        noNotification = findViewById(R.id.no_notification)!!
        errorNotice = findViewById(R.id.error_notice)!!
        noNotificationText = findViewById(R.id.error_text)!!

        // Both extras come from the launching intent and choose, once, between the error panel and
        // the list.
        val errorMessage = intent.getStringExtra("error_message")
        isErrorDisplayed = intent.getBooleanExtra("is_error", false)

        if (isErrorDisplayed) {
            displayError(errorMessage)
        } else {
            displayNotifications()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.notification_menu_item, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // On the error path, or before the injector callback arrives, messageBus was never
        // injected, and touching it would throw.
        if (::messageBus.isInitialized) {
            DESTINATIONS.forEach { messageBus.unsubscribe(it, notificationListener) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val adapter = notificationAdapter
        // Every selected item is treated as clear all; false is returned only before the adapter
        // exists.
        return if (adapter == null) {
            false
        } else {
            try {
                // The rows are not removed here; the list changes only when removal messages
                // arrive back through the bus listener.
                notificationManager.removeByKeys(adapter.dismissibleKeys)
            } catch (e: NotificationManagerException) {
                LOGGER.error("Failed to remove notification", e)
            }
            true
        }
    }

    override fun onPause() {
        if (!isErrorDisplayed) {
            unsubscribeUpdateNotificationTimestamp()
        }
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        try {
            clearAllMenuItem = menu.findItem(R.id.action_clearall)
            reevaluateClearAllMenuitem()
            // Wrapped in try because the menu item may be missing, and a failure here must not
            // stop the menu from being shown.
            clearAllMenuItem?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        } catch (ex: Exception) {
            LOGGER.error("Failed with exception", ex)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        if (!isErrorDisplayed) {
            // On the first resume the adapter is still null and setupUIRunnable does the loading;
            // later resumes reload to catch changes made while paused.
            notificationAdapter?.let {
                loadNotifications()
            }

            subscribeUpdateNotificationTimestamp()
        }
    }

    private inner class SwipeToDismissCallback internal constructor(
        dragDirs: Int,
        swipeDirs: Int
    ) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            notificationAdapter?.let {
                // absoluteAdapterPosition can be stale or NO_POSITION, which is why getItem
                // returns a nullable value that is checked below.
                val position = viewHolder.absoluteAdapterPosition
                it.getItem(position)?.let { notification ->
                    if (notification.isClearable) {
                        try {
                            // Clearable notifications go to the store's add; the list itself is
                            // updated later through bus messages.
                            notificationManager.add(notification)
                        } catch (ex: NotificationManagerException) {
                            LOGGER.error("Failed to get remove notification", ex)
                        }
                    } else {
                        // A non-clearable row was swiped off screen, so rebinding it draws it back
                        // in place.
                        it.notifyItemChanged(position)
                    }
                }
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Returning false rejects every drag move, which matches the zero drag directions
            // passed in.
            return false
        }
    }

    private class ItemDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

        private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.notification_line_divider)

        /**
         * Draws the divider just below each visible child. Example: width 1080 with 16 padding on
         * each side gives left 16 and right 1064; a child bottom of 200 and a divider height of 2
         * gives bounds 200 to 202.
         */
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val childCount = parent.childCount

            divider?.let {
                for (i in 0 until childCount) {
                    val child = parent.getChildAt(i)
                    val top = child.bottom
                    val bottom = top + it.intrinsicHeight
                    it.setBounds(left, top, right, bottom)
                    it.draw(c)
                }
            } ?: run {
                // This runs on every redraw, so a missing drawable logs once per frame and draws
                // no dividers.
                LOGGER.error("divider is null")
            }
        }
    }

    companion object {
        private const val UPDATE_TIMEOUT_MS = 1000L
        /**
         * Internal rather than private so the nested decoration and swipe classes can log through
         * it.
         */
        internal val LOGGER: Logger = LoggerFactory.getLogger(NotificationActivity::class.java)
        /**
         * The same list drives subscribe in setupUI and unsubscribe in onDestroy, which keeps the
         * two in step.
         */
        private val DESTINATIONS = listOf(
            "net.quaritor.mobicontrol.notification.lockdown.refresh",
            "net.quaritor.mobicontrol.lockdown.autolaunch"
        )
    }
}
