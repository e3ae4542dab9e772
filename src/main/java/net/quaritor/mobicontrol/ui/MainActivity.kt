/*
 * Hosts the agent's main screen: a navigation drawer whose menu items swap fragments into one
 * content container, with a title bar, badge counters and a shared-device login entry.
 * onCreateInternal wires everything in a fixed order: typeface spans, navigation listener, layout,
 * drawer header, fragment map, menu visibility, message-bus subscriptions, then restored or
 * default fragment selection. The field activeFragment is the single record of the selected
 * screen; changeMainFragment, restoreInstance, onBackPressed and showOrHideUserPane all read or
 * write it. Message-bus receivers and badge flows push later changes into the drawer menu. Menu
 * highlighting and the shared-device item are located by menu position, so the index constants
 * must match the menu's item order.
 */
package net.quaritor.mobicontrol.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import com.google.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lockdown.LockdownController3
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.admin.AdminModeManager
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.shareddevice.SharedDeviceFragment
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogFragmentProvider
import net.quaritor.mobicontrol.ui.contentmanagement.BackKeyOverrideHandler
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryFragment
import net.quaritor.mobicontrol.ui.menu.FragmentProvider
import net.quaritor.mobicontrol.ui.menu.badges.BadgeFormatter
import net.quaritor.mobicontrol.ui.menu.badges.BadgeViewModel
import net.quaritor.mobicontrol.ui.menu.badges.BadgedElement
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel
import net.quaritor.ssl.AndroidTrustDialogManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.accounts.ConnectionSettings2
import app.companion.CompanionStore
import app.dialog.IconType
import app.zenvovo.AuthenticatorLifecycle
import app.zenvovo.ZenvovoException
import app.zenvovo.PackageNotInstalledException
import app.kickoff.LauncherHelper
import app.lockdown3.HomeIntents
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import app.pending.PendingActionManager
import app.pending.PendingActionNotifier
import app.prefs.AfwPreferences
import app.shareddevice.SharedDeviceSessionHandler
import contentlibrary.ContentLibraryVersionChecker
import strings.ContextWrapperHolder
import toast.ToastManager
import terms.conditions.TcStorage

class MainActivity : BaseFragmentActivity() {

    @Inject
    private lateinit var lockdownProcessor: LockdownController3

    @Inject
    private lateinit var adminModeManager: AdminModeManager

    @Inject
    private lateinit var sharedDeviceManager: SharedDeviceManager

    @Inject
    private lateinit var pendingActionManager: PendingActionManager

    @Inject
    private lateinit var pendingActionHandler: PendingActionNotifier

    @Inject
    private lateinit var lockdownStorage: LockdownSettingsStore

    @Inject
    private lateinit var deviceConfigurationModel: DeviceConfigurationModel

    @Inject
    private lateinit var appCatalogFragmentProvider: AppCatalogFragmentProvider

    @Inject
    private lateinit var authenticatorConnectionManager: AuthenticatorLifecycle

    @Inject
    private lateinit var toastManager: ToastManager

    @Inject
    private lateinit var ssoAuthenticator: SharedDeviceSessionHandler

    @Inject
    private lateinit var androidStringRetriever: ContextWrapperHolder

    @Inject
    private lateinit var tcStorage: TcStorage

    @Inject
    private lateinit var deviceAdministrationManager: DeviceAdministrationManager

    @Inject
    private lateinit var userTrustManager: AndroidTrustDialogManager

    @Inject
    private lateinit var mainPreferencesStorage: MainPreferencesStorage

    @Inject
    private lateinit var contentLibraryUtils: ContentLibraryVersionChecker

    private var drawer: DrawerLayout? = null
    internal var navigationView: NavigationView? = null
    private var onNavigationItemSelectedListener: NavigationView.OnNavigationItemSelectedListener? = null

    @Inject
    private lateinit var messageBus: MessageBus
    @Inject
    private lateinit var socketConnectionSettings: ConnectionSettings2

    private var showOrHideUserPanePending: Boolean = false

    private var regularTypefaceSpan: CustomTypefaceSpan? = null
    private var semiboldTypefaceSpan: CustomTypefaceSpan? = null

    var titleBarManager: TitleBarManager? = null
        private set

    /**
     * Each receiver hops to the UI thread with runOnUiThread before touching views or fragments;
     * the four are subscribed in subscribeToMsgBus and removed in onDestroyInternal under the same
     * topic strings.
     */
    private val closeMainActivity: MessageReceiver = MessageReceiver { runOnUiThread { finish() } }
    private val sharedDeviceApplied = MessageReceiver {
        runOnUiThread {
            updateSharedDeviceItem()
            showOrHideUserPane()
        }
    }
    private val userLoginStatusChanged: MessageReceiver = MessageReceiver {
        runOnUiThread {
            setSharedDeviceTitle()
        }
    }

    private val connectionSettingsUpdated: MessageReceiver = MessageReceiver {
        runOnUiThread {
            showHideSharedDeviceItem()
        }
    }

    /**
     * Filled by createNavigationMap with one provider per index constant; changeMainFragment does
     * nothing for an index with no entry.
     */
    private val navigationMap: MutableMap<Int, FragmentProvider> = HashMap()

    @Inject
    private lateinit var badgeFormatter: BadgeFormatter
    @Inject
    private lateinit var companionPreferences: CompanionStore
    @Inject
    private lateinit var afwPreferences: AfwPreferences
    private lateinit var badgeViewModel: BadgeViewModel
    /**
     * Defaults to device configuration (3); overwritten by changeMainFragment and by
     * restoreInstance, and saved under SELECTED_ITEM.
     */
    private var activeFragment = ITEM_DEVICE_CONFIGURATION_INDEX

    override fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreateInternal(savedInstanceState)

        val factory = InjectorAccess.getInjector().getInstance(BadgeViewModel.Factory::class.java)
        badgeViewModel = ViewModelProvider(this, factory).get(BadgeViewModel::class.java)

        regularTypefaceSpan = CustomTypefaceSpan(ResourcesCompat.getFont(this, R.font.source_sans_pro_regular))
        semiboldTypefaceSpan = CustomTypefaceSpan(ResourcesCompat.getFont(this, R.font.source_sans_pro_semibold))

        // Must run before setDrawerHeader, which installs this listener on the NavigationView;
        // reversed, a null listener would be set and menu taps would do nothing.
        configureNavigationListener()

        messageBus.post(Message2.create("net.sotimobicontrol.ui.AGENT_ACTIVE"))
        socketConnectionSettings.setReconnectDisabled(false)

        startPendingActionsIfRequired()

        // Every findViewById/requireViewById below depends on this layout being set first.
        setContentView(R.layout.activity_main_content)
        val slideBtn = requireViewById<ImageView>(R.id.btn_slide)

        titleBarManager = TitleBarManager(this.getApplicationContext(), findViewById(R.id.not_action_bar))
        val backKeyListener = View.OnClickListener { onBackPressed() }

        titleBarManager?.setOnClickListenerForBackButton(backKeyListener)
                ?: LOGGER.error("TitleBarManager is null")

        setDrawerHeader()
        slideBtn.setOnClickListener { toggleNavDrawer() }

        // The map has to be filled before restoreInstance, because the default-fragment path calls
        // changeMainFragment, which looks providers up in it.
        createNavigationMap()
        hideMenuItemsForCope()
        hideMenuItemForCompanion()
        hideContentLibraryItemIfRequire()

        badgeViewModel.requestUpdate()
        subscribeToMsgBus()

        // Runs after the typeface spans and navigationView exist, since it may highlight menu
        // items through updateMenuItem.
        restoreInstance(savedInstanceState)
        setSharedDeviceTitle()
    }

    override fun onDestroyInternal() {
        messageBus.unsubscribe("net.sotimobicontrol.POST_AGENT_WIPE", closeMainActivity)
        messageBus.unsubscribe("net.quaritor.mobicontrol.multiuser.configuration_changed", sharedDeviceApplied)
        messageBus.unsubscribe("net.quaritor.mobicontrol.multiuser.user_login_status_changed", userLoginStatusChanged)
        messageBus.unsubscribe("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", connectionSettingsUpdated)
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_UP of the menu key is consumed to open the admin dialog; its ACTION_DOWN and
        // every other key still go to the superclass.
        val keyCode = event.keyCode
        val action = event.action
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            showAdminMenu()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * A long press on back opens the same admin dialog as the menu key and consumes the event so
     * no normal back handling follows.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAdminMenu()
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * Back is offered to handlers in order and the first one that consumes it ends the method:
     * open drawer, title bar, current fragment implementing BackKeyOverrideHandler, then kiosk and
     * shared-device rules, and finally the default behaviour.
     */
    override fun onBackPressed() {
        if (drawer != null && drawer!!.isDrawerOpen(Gravity.START)) {
            drawer!!.closeDrawer(Gravity.START)
            return
        }

        if (titleBarManager?.handleBackKey() == true) {
            return
        }

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFragment)
        if (fragment is BackKeyOverrideHandler && fragment.handleBackKey()) {
            return
        }

        // In single-app mode outside admin mode with an empty back stack, back sends the user to
        // the default home instead. If no home activity resolves, the press is swallowed; if it
        // starts, execution still continues to the title-bar reset and the default back handling
        // below.
        if (!adminModeManager.isAdminMode && lockdownProcessor.isSingleAppMode && supportFragmentManager.backStackEntryCount < 1) {
            try {
                startDefaultHomeActivity()
            } catch (e: ActivityNotFoundException) {
                LOGGER.debug("KioskActivity has not been enabled as HOME yet")
                return
            }
        }

        titleBarManager?.setActionBarToMainScreenView()
        // Leaving the shared-device pane returns to device configuration instead of popping the
        // activity or back stack.
        if (activeFragment == ITEM_SHARED_DEVICE_INDEX) {
            initDefaultFragment()
            return
        }
        super.onBackPressed()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent to the running activity re-checks restrictive pending actions, just as
        // onCreate and onResume do.
        startPendingActionsIfRequired()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: the main-visible flag and the trust dialog owner are set on resume
        // and cleared here, so they only reflect this activity while it is in the foreground.
        tcStorage.setMainVisible(false)
        userTrustManager.dispose()
    }

    @SuppressLint("VisibleForTests")
    override fun onResume() {
        super.onResume()
        // Each resume re-announces the agent as active and refreshes the shared-device item, since
        // its enablement depends on state that may have changed while paused.
        LauncherHelper.removeAgentAsLauncher(this)
        messageBus.post(Message2.create("net.sotimobicontrol.ui.AGENT_ACTIVE"))
        updateSharedDeviceItem()
        // Completes a user-pane change that showOrHideUserPane deferred because fragment state had
        // already been saved.
        if (showOrHideUserPanePending) {

            showOrHideUserPanePending = false
            showOrHideUserPane()
        }

        userTrustManager.setOwnerActivity(this)
        tcStorage.setMainVisible(true)

        // setFirstRun is stored before the drawer opens, so the drawer is opened automatically on
        // the first resume only.
        if (mainPreferencesStorage.isFirstRun) {
            mainPreferencesStorage.setFirstRun()
            if (drawer != null && !drawer!!.isDrawerOpen(Gravity.START)) {
                toggleNavDrawer()
            }
        }
        startPendingActionsIfRequired()
        // Each resume launches fresh badge collectors in lifecycleScope, then asks the view model
        // to emit current counts.
        subscribeToBadgeUpdate()

        badgeViewModel.requestUpdate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The drawer's open state and the selected index are saved so restoreInstance can reopen
        // the drawer and re-highlight the item.
        if (drawer != null) {
            outState.putBoolean(MENU_STATE, drawer!!.isDrawerOpen(Gravity.START))
        }
        outState.putInt(SELECTED_ITEM, activeFragment)
        super.onSaveInstanceState(outState)
    }

    /**
     * Each of these three checks hides only the content library item; the item stays hidden if any
     * one of the conditions holds.
     */
    private fun hideContentLibraryItemIfRequire() {
        if (!contentLibraryUtils.isSupportedVersion) {
            navigationView?.menu?.findItem(R.id.content_library)?.isVisible = false
        }
    }

    private fun hideMenuItemForCompanion() {
        if (companionPreferences.isCompanion) {
            navigationView?.menu?.findItem(R.id.content_library)?.isVisible = false
        }
    }

    private fun hideMenuItemsForCope() {
        if (isCopeDevice) {
            navigationView?.menu?.findItem(R.id.content_library)?.isVisible = false
        }
    }

    /**
     * Zero hides the badge; any other value, including a negative one, is shown as formatted by
     * badgeFormatter.
     */
    fun updateBadge(badgeTextView: TextView, number: Int) {
        if (number == 0) {
            badgeTextView.visibility = View.GONE
        } else {
            badgeTextView.text = badgeFormatter.formatBadgeValue(number)
            badgeTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Keys are the position constants, which also serve as menu positions in updateMenuItems; the
     * app catalog uses an injected provider while the rest build a new fragment on each call.
     */
    private fun createNavigationMap() {
        navigationMap[ITEM_APP_CATALOG_INDEX] = appCatalogFragmentProvider
        navigationMap[ITEM_CONTENT_LIBRARY_INDEX] = FragmentProvider { ContentLibraryFragment.newInstance() }
        navigationMap[ITEM_MESSAGE_CENTER_INDEX] = FragmentProvider { MessageCenterFragment() }
        navigationMap[ITEM_DEVICE_CONFIGURATION_INDEX] = FragmentProvider { CombinedConfigurationFragment() }
        navigationMap[ITEM_SUPPORT_INDEX] = FragmentProvider { SupportFragmentV2() }
        navigationMap[ITEM_PRIVACY_INDEX] = FragmentProvider { PrivacyFragment() }
        navigationMap[ITEM_SHARED_DEVICE_INDEX] = FragmentProvider { SharedDeviceFragment() }
    }

    private fun configureNavigationListener() {
        // The log-in item starts the shared-device flow instead of changing the fragment directly;
        // after any tap the drawer is toggled, which closes it because a tap means it was open,
        // and true marks the item as handled.
        onNavigationItemSelectedListener = NavigationView.OnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.app_catalog -> changeMainFragment(ITEM_APP_CATALOG_INDEX)
                R.id.content_library -> changeMainFragment(ITEM_CONTENT_LIBRARY_INDEX)
                R.id.message_center -> changeMainFragment(ITEM_MESSAGE_CENTER_INDEX)
                R.id.device_configuration -> changeMainFragment(ITEM_DEVICE_CONFIGURATION_INDEX)
                R.id.support -> changeMainFragment(ITEM_SUPPORT_INDEX)
                R.id.privacy -> changeMainFragment(ITEM_PRIVACY_INDEX)
                R.id.log_in -> startSharedDevice()
            }
            toggleNavDrawer()
            true
        }
    }

    /**
     * Kotlin binds && before ||, so the item is enabled when a native user is set regardless of
     * kiosk authentication, or when kiosk authentication is off and local login is required.
     */
    private fun updateSharedDeviceItem() {
        getSharedDeviceItem()?.let {
            val isEnabled = !lockdownStorage.isKioskAuthEnabled && sharedDeviceManager.isLocalLoginRequired()
                    || sharedDeviceManager.isNativeUser
            it.isEnabled = isEnabled
        }
    }

    /**
     * Unlike updateSharedDeviceItem, the pane requires kiosk authentication to be off even for a
     * native user, and is hidden once logged in as a shared user. Example: kiosk auth off, local
     * login required, not logged in gives enabled and visible, so a user who is neither Azure nor
     * native is moved to the shared-device pane.
     */
    private fun showOrHideUserPane() {
        val isUserPaneEnabled = !lockdownStorage.isKioskAuthEnabled &&
                (sharedDeviceManager.isLocalLoginRequired() || sharedDeviceManager.isNativeUser)
        val isUserPaneVisible = isUserPaneEnabled && !sharedDeviceManager.isLoggedInAsSharedUser

        // Fragment transactions are not allowed once the state is saved; retried in onResume
        if (supportFragmentManager.isStateSaved) {
            showOrHideUserPanePending = true
            return
        }
        if (isUserPaneVisible) {
            if (!sharedDeviceManager.isAzureUser && !sharedDeviceManager.isNativeUser) {
                changeMainFragment(ITEM_SHARED_DEVICE_INDEX)
                drawer?.closeDrawer(Gravity.START)
            }
        } else if (!isUserPaneEnabled && activeFragment == ITEM_SHARED_DEVICE_INDEX) {
            super.onBackPressed()
            drawer?.closeDrawer(Gravity.START)
        }
    }

    /**
     * Visibility tracks the dedicated-device state and is refreshed when the device configuration
     * becomes ready.
     */
    private fun showHideSharedDeviceItem() {
        getSharedDeviceItem()?.let {
            it.isVisible = sharedDeviceManager.isDedicatedDevice()
        }
    }

    private fun toggleNavDrawer() {
        if (drawer != null && drawer!!.isDrawerOpen(Gravity.START)) { // close drawer
            drawer?.closeDrawer(Gravity.START)
        } else { // open drawer
            drawer?.openDrawer(Gravity.START)
        }
    }

    /**
     * Looks the item up by position, not by id, so it depends on the shared-device entry being at
     * position 6 of the menu.
     */
    private fun getSharedDeviceItem(): MenuItem? =
            navigationView?.menu?.getItem(ITEM_SHARED_DEVICE_INDEX)

    private val isCopeDevice: Boolean
        get() = afwPreferences.isCope

    /**
     * Checks run in a fixed order: managed-logout support only shows a configuration toast, an
     * Azure user toggles SSO login/logout, a native user launches the authenticator app, and
     * anyone else gets the built-in shared-device pane.
     */
    private fun startSharedDevice() {
        if (sharedDeviceManager.isManagedLogoutSupported) {
            toastManager.show(R.string.sso_wrong_configuration)
        } else if (sharedDeviceManager.isAzureUser) {
            if (sharedDeviceManager.isLoggedInAsSharedUser) {
                ssoAuthenticator.logout()
            } else {
                ssoAuthenticator.applyToActivity(this)
            }
        } else if (sharedDeviceManager.isNativeUser) {
            // Both authenticator failures are caught and shown as toasts;
            // PackageNotInstalledException is caught first and gets its own message.
            try {
                authenticatorConnectionManager.start()
            } catch (e: PackageNotInstalledException) {
                LOGGER.error("Authenticator app not yet installed", e)
                toastManager.show(R.string.authenticator_package_not_installed)
            } catch (e: ZenvovoException) {
                LOGGER.error("error initializing authenticator", e)
                toastManager.show(R.string.launch_authenticator_failed)
            }

        } else {
            changeMainFragment(ITEM_SHARED_DEVICE_INDEX)
        }
    }

    /**
     * activeFragment and the menu highlight are updated before the transaction, even if no
     * provider exists for the index.
     */
    private fun changeMainFragment(newActive: Int) {
        activeFragment = newActive
        updateMenuItems(newActive)
        Preconditions.actIfNotNull(navigationMap[newActive]) { provider ->
            val newFragment = provider.createFragment()
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // A fresh provider result normally differs from the shown fragment, so the replace
            // runs; it is skipped only when the provider hands back the instance already in the
            // container.
            if (fragmentManager.findFragmentById(R.id.contentFragment) != newFragment) {
                // The fragment is tagged with its class's canonical name.
                transaction.replace(R.id.contentFragment, newFragment, newFragment.javaClass.canonicalName)
                transaction.commit()
            }
        }
    }


    private fun setDrawerHeader() {
        drawer = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        // The header at index 0 shows the device name and model from the configuration model.
        val headerView: View? = navigationView?.getHeaderView(0)

        headerView?.findViewById<TextView>(R.id.deviceName)?.setText(deviceConfigurationModel.deviceName)
        headerView?.findViewById<TextView>(R.id.deviceModel)?.setText(deviceConfigurationModel.model)
        navigationView?.setNavigationItemSelectedListener(onNavigationItemSelectedListener)
    }

    private fun setSharedDeviceTitle() {
        // The title resource depends on the shared-device manager's state, so this is re-run when
        // the login status changes; it also requests a badge refresh.
        val sharedDeviceTitle = androidStringRetriever.getStringResource(sharedDeviceManager.getTitleResId())
        getSharedDeviceItem()?.let { it.setTitle(sharedDeviceTitle) }

        badgeViewModel.requestUpdate()
    }

    private fun showAdminMenu() {
        // The dialog is shown only when device administration is active and admin mode is
        // configured; its single row switches to user mode if already in admin mode, otherwise
        // attempts admin mode.
        if (isAdminModeAllowed) {
            AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
                    .setTitle(R.string.ActionsTitle)
                    .setIcon(IconType.NONE)
                    .addListRow(R.drawable.ic_device_config_agent_mode,
                            if (adminModeManager.isAdminMode) R.string.menu_user_mode else R.string.menu_administrator_mode
                    ) { _, _ ->
                        if (adminModeManager.isAdminMode) {
                            adminModeManager.enterUserMode()
                        } else {
                            adminModeManager.attemptAdminMode()
                        }
                    }.show()
        }
    }

    private val isAdminModeAllowed: Boolean
        get() = deviceAdministrationManager.isAdminActive && adminModeManager.isAdminModeConfigured

    /**
     * Every menu position is visited, hidden items included, and only the one equal to activeIndex
     * is checked; the others are reset to regular.
     */
    private fun updateMenuItems(activeIndex: Int) {
        Preconditions.actIfNotNull(navigationView) { navigationView ->
            val menuItems = navigationView.menu
            for (i in 0 until menuItems.size()) {
                updateMenuItem(menuItems.getItem(i), i == activeIndex)
            }
        }
    }

    /**
     * Example: for the checked item the regular span is removed and a semibold span is applied
     * over the whole title; an unchecked item gets the reverse. The title is copied into a
     * SpannableString first so spans can be edited.
     */
    private fun updateMenuItem(item: MenuItem, isChecked: Boolean) {
        Preconditions.actIfNotNull(regularTypefaceSpan, semiboldTypefaceSpan, item.title) { regular, semibold, title ->
            val newString = SpannableString.valueOf(title)
            newString.removeSpan(if (isChecked) regular else semibold)
            newString.setSpan(if (isChecked) semibold else regular, 0, title.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            item.title = newString
            item.isChecked = isChecked
        }
    }

    /**
     * Device configuration is the start screen and the target for leaving the shared-device pane.
     */
    private fun initDefaultFragment() {
        changeMainFragment(ITEM_DEVICE_CONFIGURATION_INDEX)
    }

    private fun restoreInstance(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            initDefaultFragment()
            return
        }
        // A missing key yields -1, which falls back to the default fragment and so overwrites
        // activeFragment with device configuration. For a valid index only the menu highlight is
        // refreshed here; no new fragment transaction is made.
        val active = savedInstanceState.getInt(SELECTED_ITEM, -1)
        activeFragment = active
        if (active >= 0) {
            updateMenuItems(active)
        } else {
            initDefaultFragment()
        }

        val state = savedInstanceState.getBoolean(MENU_STATE, false)
        if (state) {
            drawer?.openDrawer(Gravity.START)
        }
    }

    /**
     * Three collectors run: the total count for the slide button's red badge, and filtered counts
     * for the content library and app catalog menu items. Each one logs upstream errors with
     * catch.
     */
    private fun subscribeToBadgeUpdate() {
        lifecycleScope.launch {
            badgeViewModel.subscribeOnBadgeUpdate()
                    .onEach { number ->
                        val badgeTextView = requireViewById<TextView>(R.id.slide_button_red_badge)
                        updateBadge(badgeTextView, number)
                    }
                    .catch { exception -> LOGGER.error("Failure to get badge update number ", exception) }
                    .collect()
        }
        lifecycleScope.launch {
            badgeViewModel.subscribeOnBadgeUpdate { badgeElement -> badgeElement == BadgedElement.CONTENT_LIBRARY }
                    .onEach { number ->
                        navigationView?.menu?.findItem(R.id.content_library)?.actionView?.findViewById<TextView>(R.id.badge)?.let {
                            updateBadge(it, number)
                        } ?: kotlin.run {
                            LOGGER.error("Content Library Badge is null")
                        }
                    }
                    .catch { exception -> LOGGER.error("Failure to get badge update number Content Library", exception) }
                    .collect()
        }
        lifecycleScope.launch {
            badgeViewModel.subscribeOnBadgeUpdate { badgeElement -> badgeElement == BadgedElement.APP_CATALOG }
                    .onEach { number ->
                        navigationView?.menu?.findItem(R.id.app_catalog)?.actionView?.findViewById<TextView>(R.id.badge)?.let {
                            updateBadge(it, number)
                        } ?: kotlin.run {
                            LOGGER.error("App Catalog Badge is null")
                        }
                    }
                    .catch { exception -> LOGGER.error("Failure to get badge update number for App Catalog", exception) }
                    .collect()
        }
    }

    private fun subscribeToMsgBus() {
        messageBus.subscribe("net.sotimobicontrol.POST_AGENT_WIPE", closeMainActivity)
        messageBus.subscribe("net.quaritor.mobicontrol.multiuser.configuration_changed", sharedDeviceApplied)
        messageBus.subscribe("net.quaritor.mobicontrol.multiuser.user_login_status_changed", userLoginStatusChanged)
        messageBus.subscribe("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", connectionSettingsUpdated)
    }

    /**
     * When restrictive pending actions exist, the pending action screen is launched on top of this
     * activity.
     */
    private fun startPendingActionsIfRequired() {
        if (pendingActionManager.hasRestrictiveActions()) {
            LOGGER.debug("Have restrictive action(s), summoning Pending Action Activity")
            pendingActionHandler.launchPendingActions(this)
        }
    }

    private fun startDefaultHomeActivity() {
        val intent = HomeIntents.createDefaultHomeIntent()
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity instance in the task rather
        // than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * Sets the typeface both when drawing and when measuring, so the text's width matches the font
     * it is drawn in; a null typeface is passed to the paint unchanged.
     */
    private class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }

    companion object {

        internal val LOGGER: Logger = LoggerFactory.getLogger(MainActivity::class.java)

        private const val SELECTED_ITEM = "SELECTED_ITEM"
        private const val MENU_STATE = "MENU_STATE"
        const val APP_STARTING = "app_starting"

        /**
         * These positions double as menu item positions for updateMenuItems and
         * getSharedDeviceItem, so they must follow the drawer menu's order.
         */
        private const val ITEM_APP_CATALOG_INDEX = 0
        private const val ITEM_CONTENT_LIBRARY_INDEX = 1
        private const val ITEM_MESSAGE_CENTER_INDEX = 2
        private const val ITEM_DEVICE_CONFIGURATION_INDEX = 3
        private const val ITEM_SUPPORT_INDEX = 4
        private const val ITEM_PRIVACY_INDEX = 5
        private const val ITEM_SHARED_DEVICE_INDEX = 6

        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK lets callers without an activity context start this screen; setPackage
            // limits the intent to this app's own package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage(context.packageName)
            context.startActivity(intent)
        }
    }
}
