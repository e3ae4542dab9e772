/*
 * Holds string constants that name message topics, plus a set of configuration stage words, in two
 * nested classes inside a final holder. BroadcastAction2 values are mostly dotted names under
 * "net.quaritor.mobicontrol.", with an optional component segment before the message name.
 * ConfigStage values are bare lowercase words. Every constructor is private and there are no
 * methods, so no class here can be instantiated or do work. Each field is a compile-time constant,
 * so Java copies its text into every class that reads it, and those classes must be recompiled
 * before they see a changed value.
 */
package net.quaritor.mobicontrol;

/**
 * <p>
 * Constants utility class that defines message topics, where with &lt;first
 * part&gt; is for component identification, and the rest part is for more
 * detailed subdividing into messages.
 */
public final class Messages {
    /**
     * The constructor is private and nothing calls it, so no instance of the holder can be made.
     * Because the class is also final, it cannot be subclassed and serves only as a scope for the
     * nested classes.
     */
    private Messages() {
    }

    //
    // Broadcast constants
    //
    public static final class BroadcastAction2 {

        /**
         * Private like the outer constructor, so BroadcastAction2 only groups its fields. Callers
         * read them as Messages.BroadcastAction2.NAME and never need an object.
         */
        private BroadcastAction2() {
        }

        /**
         * Each PENDING_ topic is the prefix "net.quaritor.mobicontrol.policy.messagebus.pending." plus
         * one last segment. A prefix test on that string catches all eleven of them and nothing
         * else in this class.
         */
        public static final String PENDING_DS_AUTH_SSO = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH_SSO";
        /**
         * This value is a prefix of PENDING_DS_AUTH_SSO's value, so a startsWith test for
         * PENDING_DS_AUTH also accepts the SSO topic; only equals separates the two.
         */
        public static final String PENDING_DS_AUTH = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH";
        public static final String PENDING_DEVICEADMIN = "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN";
        public static final String PENDING_EMAIL = "net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL";
        public static final String PENDING_TC = "net.quaritor.mobicontrol.policy.messagebus.pending.TC";
        public static final String PENDING_ENCRYPTION = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION";
        public static final String PENDING_PASSWORD = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD";
        public static final String PENDING_EAS = "net.quaritor.mobicontrol.policy.messagebus.pending.EAS";
        /**
         * The two malware topics share the prefix
         * "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_", which matches these two
         * and none of the other pending topics.
         */
        public static final String PENDING_MALWARE_RESTORE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE";
        public static final String PENDING_MALWARE_QUARANTINE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE";
        /**
         * No other value in this class starts with this one. DELETE_MGPA_PENDING further down is
         * under "lockdown." and the pending prefix does not match it.
         */
        public static final String PENDING_MGPA_RETRY = "net.quaritor.mobicontrol.policy.messagebus.pending.MGPA_RETRY";

        //
        // Package manager messages
        //
        public static final String PACKAGE_INSTALLED = "net.quaritor.mobicontrol.PACKAGE_INSTALLED";
        /**
         * The prefix "net.quaritor.mobicontrol.PACKAGE_INSTALL" matches this value,
         * PACKAGE_INSTALLATION_STARTED, PACKAGE_INSTALLED and PACKAGE_INSTALLED_MDM, so a handler
         * keyed on that prefix would accept all four topics.
         */
        public static final String PACKAGE_INSTALLATION_FAILED = "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED";
        public static final String PACKAGE_INSTALLATION_STARTED = "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED";
        /**
         * Its value has no "PACKAGE_" part, so a prefix test on
         * "net.quaritor.mobicontrol.PACKAGE_" skips it even though it is listed among the package
         * messages.
         */
        public static final String MANAGED_CONFIG_APPLIED = "net.quaritor.mobicontrol.MANAGED_CONFIG_APPLIED";
        public static final String PACKAGE_UNINSTALLED = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED";
        public static final String PACKAGE_CHANGED = "net.quaritor.mobicontrol.PACKAGE_CHANGED";
        /**
         * In this class "net.quaritor.mobicontrol.PACKAGE_" is a prefix of exactly nine values:
         * installed, installation started, installation failed, uninstalled, changed, list updated
         * and status updated, plus the two ".mdm" forms.
         */
        public static final String PACKAGE_LIST_UPDATED = "net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED";
        public static final String BLOCK_UNINSTALL = "net.quaritor.mobicontrol.BLOCK_UNINSTALL";
        /**
         * An extra "appcatalog." segment comes before the name, unlike the neighbouring package
         * topics that sit directly under "net.quaritor.mobicontrol.".
         */
        public static final String APP_CATALOG_DOWNLOAD = "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD";
        /**
         * This value is PACKAGE_INSTALLED's plus the suffix ".mdm". A startsWith test on
         * "net.quaritor.mobicontrol.PACKAGE_INSTALLED" therefore matches both, and only equals keeps
         * them apart. The same holds for PACKAGE_UNINSTALLED_MDM below.
         */
        public static final String PACKAGE_INSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm";
        public static final String PACKAGE_UNINSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm";
        /**
         * Both DESTINATION_ values are the plain text "Messages.Destinations." plus a name, not a
         * dotted path under the product namespace. They are not equal to PACKAGE_CHANGED or
         * PACKAGE_UNINSTALLED, and a test on "net.quaritor." misses them.
         */
        public static final String DESTINATION_PACKAGE_CHANGED = "Messages.Destinations.BROADCAST_PACKAGE_CHANGED";
        public static final String DESTINATION_PACKAGE_UNINSTALLED = "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED";
        /**
         * This value begins with "STOP_", so the "...mobicontrol.PACKAGE_" prefix does not match
         * it. PACKAGE_STATUS_UPDATED on the next line does match.
         */
        public static final String STOP_PACKAGE_INSTALLATION = "net.quaritor.mobicontrol.STOP_PACKAGE_INSTALLATION";
        public static final String PACKAGE_STATUS_UPDATED = "net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED";
        /**
         * These two values lie outside the net.quaritor namespace. A filter on "net.quaritor." does not
         * match them.
         */
        public static final String KNOX_LAUNCH_APP = "com.sec.enterprise.knox.intent.action.LAUNCH_APP";
        public static final String KNOX_UNENROLL_FROM_UMC = "com.sec.enterprise.knox.intent.action.UNENROLL_FROM_UMC";
        /**
         * STATES_REFRESH_CONFIGURATION and STATES_UPDATED_STATUS share
         * "net.quaritor.mobicontrol.STATES_". RESET_STATES_FENCE_HANDLER starts with "RESET_" and
         * falls outside that prefix.
         */
        public static final String STATES_REFRESH_CONFIGURATION = "net.quaritor.mobicontrol.STATES_REFRESH_CONFIGURATION";
        public static final String STATES_UPDATED_STATUS = "net.quaritor.mobicontrol.STATES_UPDATED_STATUS";
        /**
         * The fifteen *_RECEIVER constants in this class have values starting with
         * "net.quaritor.mobicontrol.BroadcastReceiver.", and no other value does, so one prefix
         * test picks out exactly that group.
         */
        public static final String USER_PRESENT_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT";
        /**
         * SNAPSHOT_SENT and COPE_SNAPSHOT_SENT differ only by "COPE_". An endsWith test on
         * "SNAPSHOT_SENT" matches both, while equals keeps them apart.
         */
        public static final String SNAPSHOT_SENT = "net.quaritor.mobicontrol.SNAPSHOT_SENT";
        public static final String BOOT_COMPLETE_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE";
        /**
         * Six topics start with "net.quaritor.mobicontrol.COPE_": file transfer, admin mode state,
         * log configuration update, snapshot sent, device feature control and connection state.
         */
        public static final String COPE_FILE_TRANSFER = "net.quaritor.mobicontrol.COPE_FILE_TRANSFER";
        /**
         * This is not equal to PACKAGE_INSTALLED: it has the "BroadcastReceiver." segment before
         * the name, although both values end in "PACKAGE_INSTALLED".
         */
        public static final String PACKAGE_INSTALLED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED";
        public static final String COPE_ADMIN_MODE_STATE = "net.quaritor.mobicontrol.COPE_ADMIN_MODE_STATE";
        public static final String COPE_LOG_CONFIGURATION_UPDATE = "net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE";
        /**
         * The ".action." segment puts this value outside the "...mobicontrol.PACKAGE_" prefix. The
         * LOCKDOWN_ event topics further down use the same ".action." segment.
         */
        public static final String PACKAGE_NEEDS_VERIFICATION = "net.quaritor.mobicontrol.action.PACKAGE_NEEDS_VERIFICATION";
        public static final String CROSSMATCH_OTA_FAILURE = "net.quaritor.mobicontrol.crossmatch.OTA_FAILURE";
        public static final String CANCEL_SAFETYNET_DAILY_JOB = "net.quaritor.mobicontrol.CANCEL_SAFETYNET_DAILY_JOB";
        public static final String INSTALLATION_STATUS_CHANGED = "net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED";
        public static final String COPE_SNAPSHOT_SENT = "net.quaritor.mobicontrol.COPE_SNAPSHOT_SENT";
        public static final String ZEBRA_MXMF_READY = "net.quaritor.mobicontrol.ZEBRA_MXMF_READY";
        /**
         * This value and EMAIL_ERROR_PROCESSOR both sit under "net.quaritor.mobicontrol.email.",
         * and like EAS_PROCESSOR they end in ".Processor" with a capital P. String comparison is
         * case-sensitive, so ".processor" matches none of them.
         */
        public static final String IXNERIO_PROCESSOR = "net.quaritor.mobicontrol.email.ixnerio.Processor";

        /**
         * The value reads "SERVICE_NO_NETWORK_CONNECTION", with a "SERVICE_" part that the
         * constant name lacks. The next constant follows the same pattern, and both share the
         * prefix "net.quaritor.mobicontrol.SERVICE_".
         */
        public static final String NO_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION";
        public static final String BLACKLISTED_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION";
        /**
         * These two market topics are lowercase and dot-separated, unlike most topics here.
         * String.equals is case-sensitive, so callers must match this spelling exactly.
         */
        public static final String UNKNOWN_MARKET_SELECTED = "net.quaritor.mobicontrol.unknown.market.selected";
        public static final String UNREGISTER_UNKNOWN_MARKET = "net.quaritor.mobicontrol.unregister.unknown.market";
        public static final String WHITELIST_PACKAGE_UPDATE = "net.quaritor.mobicontrol.appcontrol.WHITELIST_PACKAGE_UPDATE";

        /**
         * The value looks like a fully qualified class name but is only a topic string; nothing in
         * this file loads a class from it.
         */
        public static final String WRITE_PROF_STRING_COMMAND = "net.quaritor.mobicontrol.script.command.WriteProfStringCommand";

        public static final String COPE_DEVICE_FEATURE_CONTROL = "net.quaritor.mobicontrol.COPE_DEVICE_FEATURE_CONTROL";
        public static final String COPE_CONNECTION_STATE = "net.quaritor.mobicontrol.COPE_CONNECTION_STATE";
        public static final String SNAP_ENROLLMENT_STATUS = "net.quaritor.mobicontrol.SNAP_ENROLLMENT_STATUS";
        public static final String SNAP_PACKAGE_INSTALL_STATUS = "net.quaritor.mobicontrol.SNAP_PACKAGE_INSTALL_STATUS";
        public static final String SEND_DEBUG_REPORT = "net.quaritor.mobicontrol.send.debug.report";

        /**
         * Eight topics share "net.quaritor.mobicontrol.lifecycle.": pre_startup, startup,
         * post_startup, post_startup_ds_ready, pre_shutdown, shutdown, post_shutdown and
         * pre_relocation. CONNECTED_DS_READY is not under that segment.
         */
        public static final String POST_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";
        /**
         * SHUTDOWN, SHUT_DOWN ("...service.shut_down") and SHUTDOWN_RECEIVER
         * ("...BroadcastReceiver.SHUTDOWN") are three distinct strings, so equals between any two
         * of them is false.
         */
        public static final String SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.shutdown";
        public static final String LAUNCHER_CHANGE_COMPLETED = "net.quaritor.mobicontrol.LAUNCHER_CHANGE_COMPLETED";
        public static final String CHARGER_UNPLUGGED = "net.quaritor.mobicontrol.CHARGER_UNPLUGGED";
        public static final String USB_UNPLUGGED = "net.quaritor.mobicontrol.USB_UNPLUGGED";
        public static final String DOCK_EVENT = "net.quaritor.mobicontrol.DOCK_EVENT";
        public static final String PRE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.pre_shutdown";
        public static final String PRE_STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
        public static final String PRE_RELOCATION = "net.quaritor.mobicontrol.lifecycle.pre_relocation";
        public static final String STARTUP = "net.quaritor.mobicontrol.lifecycle.startup";
        /**
         * This value is a prefix of POST_STARTUP_DS_READY's value, so a startsWith test on
         * "...lifecycle.post_startup" also matches the DS-ready topic.
         */
        public static final String POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";
        public static final String CONNECTED_DS_READY = "net.quaritor.mobicontrol.connected_ds_ready;";
        public static final String POST_STARTUP_DS_READY = "net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready";

        public static final String MEDIA_MOUNTED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED";
        public static final String MEDIA_UNMOUNTED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED";
        public static final String MEDIA_SCAN_COMPLETED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED";
        /**
         * The value ends in "_ACTION" where the constant name ends in "_RECEIVER".
         * WIFI_802_RECEIVER does the same, and both share "...BroadcastReceiver.WIFI_".
         */
        public static final String WIFI_STATE_CHANGED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION";
        public static final String WIFI_802_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_802_ACTION";
        public static final String NETWORK_CHANGED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED";
        public static final String NETWORK_RSSI_CHANGED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED";
        public static final String SIGNAL_STRENGTH_CHANGED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.SIGNAL_STRENGTH_CHANGED";
        public static final String SIM_STATE_CHANGED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.SIM_STATE_CHANGED";
        public static final String SHUTDOWN_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.SHUTDOWN";
        /**
         * This is not the platform's Intent.ACTION_SCREEN_OFF. The ScreenOffBroadcastReceiver in
         * this document tests for the platform action and re-sends it, and that action's text
         * differs from this value.
         */
        public static final String SCREEN_OFF_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF";
        public static final String SCREEN_ON_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON";
        public static final String BLOCK_TRANSFERRED = "net.quaritor.mobicontrol.block_transfered";
        /**
         * The download topics differ in case. This one uses capitals, "FILE_DOWNLOAD_COMPLETE",
         * while the interrupted and progressed topics use lowercase "file_download_", so no
         * case-sensitive prefix beyond "net.quaritor.mobicontrol." covers all three.
         */
        public static final String FILE_DOWNLOAD_COMPLETE = "net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE";
        public static final String FILE_DOWNLOAD_INTERRUPTED = "net.quaritor.mobicontrol.file_download_interrupted";
        public static final String FILE_DOWNLOAD_PROGRESSED = "net.quaritor.mobicontrol.file_download_progressed";
        public static final String FEATURE_REPORT_UPDATE = "net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE";

        //
        // Agent upgrade broadcast actions
        //
        public static final String AGENT_UPGRADE = "net.quaritor.mobicontrol.AGENT_UPGRADE";
        /**
         * AGENT_UPGRADE's value is a prefix of this one, so startsWith on "...AGENT_UPGRADE"
         * matches both values; only equals tells them apart.
         */
        public static final String AGENT_UPGRADED = "net.quaritor.mobicontrol.AGENT_UPGRADED";
        public static final String AGENT_CERTIFICATE = "net.quaritor.mobicontrol.AGENT_CERTIFICATE";

        /**
         * OS_UPGRADE shares only "net.quaritor.mobicontrol." with the agent upgrade topics, and
         * "...AGENT_UPGRADE" is not a prefix of it.
         */
        public static final String OS_UPGRADE = "net.quaritor.mobicontrol.OS_UPGRADE";

        //
        // Agent password reset
        //
        public static final String RESET_PASSWORD = "net.quaritor.mobicontrol.auth.RESET_PASSWORD";
        /**
         * Despite "PENDING_ACTION_" in its text, this value is under "...mobicontrol.auth." and
         * not "...policy.messagebus.pending.", so the pending-topic prefix test does not catch it.
         */
        public static final String PASSWORD_RESET_TOKEN_ACTIVATED = "net.quaritor.mobicontrol.auth.PENDING_ACTION_PASSWORD_RESET_TOKEN_ACTIVATED";
        public static final String UNLOCK_DEVICE = "net.quaritor.mobicontrol.auth.UNLOCK_DEVICE";

        //
        // Crypto store broadcast actions
        //
        public static final String GET_CREDENTIAL_STORAGE_PASSWORD = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword";
        /**
         * The three crypto store topics share "net.quaritor.mobicontrol.cert.". This one has a
         * mixed-case last segment, while the other two are uppercase.
         */
        public static final String INSTALL_CERTIFICATE = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE";
        public static final String CREDENTIAL_PASSWORD_SET = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET";

        //
        // Device Administrator broadcast actions
        //
        public static final String DEVICE_ADMINISTRATOR_PASSWORD_SET = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET";
        /**
         * Under "net.quaritor.mobicontrol.admin.", the text "...admin.onEnable" is a prefix of
         * onEnabled, onEnableSuccess and onEnableCanceled, so only equals tells these three apart.
         */
        public static final String ADMIN_ON_ENABLED = "net.quaritor.mobicontrol.admin.onEnabled";
        public static final String ADMIN_ON_DISABLED = "net.quaritor.mobicontrol.admin.onDisabled";
        public static final String ADMIN_ON_DISABLED_ALT = "net.quaritor.mobicontrol.admin.onDisabled";
        public static final String ADMIN_ON_ENABLE_SUCCESS = "net.quaritor.mobicontrol.admin.onEnableSuccess";
        public static final String ADMIN_ON_ENABLE_CANCELED = "net.quaritor.mobicontrol.admin.onEnableCanceled";
        public static final String ADMIN_ENABLE_SILENT = "net.quaritor.mobicontrol.admin.ENABLE_SILENT";
        public static final String ADMIN_DISABLE_SILENT = "net.sotimobicontrol.admin.DISABLE_ADMIN_SILENT";
        /**
         * The two progress topics share "net.quaritor.mobicontrol.admin.progress.". Because that
         * segment still starts with "...admin.", an admin prefix test matches them too.
         */
        public static final String ADMIN_PROGRESS_COMPLETE = "net.quaritor.mobicontrol.admin.progress.COMPLETE";
        public static final String ADMIN_PROGRESS_MODE_SWITCH = "net.quaritor.mobicontrol.admin.progress.MODE_SWITCH";

        //
        // Namedtag operations
        //
        public static final String FEATURE = "net.quaritor.mobicontrol.feature";
        /**
         * The FEATURE value "net.quaritor.mobicontrol.feature" is a prefix of "…featureWipe" and
         * "…featureApply". Only an exact comparison tells these three apart.
         */
        public static final String FEATURE_WIPE = "net.quaritor.mobicontrol.featureWipe";
        /**
         * AGENT_WIPE sits among the feature topics, but its last segment starts with "agentWipe",
         * so a test on "...mobicontrol.feature" does not match it.
         */
        public static final String AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe";
        public static final String FEATURE_APPLY = "net.quaritor.mobicontrol.featureApply";

        //
        // Authentication dialog messages
        //
        public static final String AUTH_LOGIN_PASSWORD_DIALOG_ACTION = "net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION";
        /**
         * AUTH_DIALOG_COMPLETED and AUTH_DIALOG share no prefix beyond
         * "net.quaritor.mobicontrol.". One continues with "AUTH_DIALOG_" and the other with
         * "auth.dialog", and comparison is case-sensitive.
         */
        public static final String AUTH_DIALOG_COMPLETED = "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED";
        public static final String DIALOG_DISMISSED = "net.quaritor.mobicontrol.DIALOG_DISMISSED";
        public static final String AUTH_DIALOG = "net.quaritor.mobicontrol.auth.dialog";

        //
        // Migration messages
        //
        public static final String AGENT_READY_TO_MIGRATE = "net.quaritor.mobicontrol.AGENT_READY_TO_MIGRATE";
        /**
         * Three topics share "net.quaritor.mobicontrol.migration.". AGENT_READY_TO_MIGRATE has no
         * migration segment and falls outside that prefix.
         */
        public static final String MIGRATION_COMPLETE = "net.quaritor.mobicontrol.migration.COMPLETE";
        public static final String PERFORM_MIGRATION = "net.quaritor.mobicontrol.migration.PERFORM_MIGRATION";
        public static final String SEND_DEVICE_ADMIN_MESSAGE = "net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE";

        public static final String DISABLE_GENERIC_PLUGIN_SERVICE = "net.quaritor.mobicontrol.DISABLE_GENERIC_PLUGIN_SERVICE";
        public static final String ENABLE_SOTI_GENERIC_ACCESSIBILITY_SERVICE = "net.quaritor.mobicontrol.ENABLE_SOTI_GENERIC_ACCESSIBILITY_SERVICE";
        public static final String GENERIC_PLUGIN_REGISTER_OBSERVER = "net.quaritor.mobicontrol.GENERIC_PLUGIN_REGISTER_OBSERVER";
        public static final String REQUEST_PROFILE_OWNER_PROVISIONING = "net.quaritor.mobicontrol.REQUEST_PROFILE_OWNER_PROVISIONING";
        public static final String RETURN_RESULT_FROM_ACTIVITY = "net.quaritor.mobicontrol.RETURN_RESULT_FROM_ACTIVITY";
        public static final String ERROR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED";

        /**
         * This value ends in "_PENDING_ACTION" under "...lockdown.", like GENERIC_LOCKDOWN_PENDING
         * and FULFILLED_USAGE_STATS_PENDING. ESIM_RESOLVE_ERROR_PENDING has the same ending under
         * "...esim.". None of them starts with the PENDING_ topics' prefix.
         */
        public static final String DELETE_MGPA_PENDING = "net.quaritor.mobicontrol.lockdown.DELETE_MGPA_PENDING_ACTION";
        public static final String ESIM_RESOLVE_ERROR_PENDING = "net.quaritor.mobicontrol.esim.RESOLVE_ESIM_ERROR_PENDING_ACTION";

        public static final String POST_AGENT_WIPE = "net.sotimobicontrol.POST_AGENT_WIPE";
        public static final String AGENT_ACTIVE = "net.sotimobicontrol.ui.AGENT_ACTIVE";
        public static final String AGENT_MCSETUP_SET = "net.quaritor.mobicontrol.agent.mcsetup.set";
        public static final String SSO_BROWSER_UNAVAILABLE = "net.quaritor.mobicontrol.SSO_BROWSER_UNAVAILABLE";
        /**
         * The prefix "net.quaritor.mobicontrol.comm." matches the two enrollment results here,
         * COMMGR_MESSAGE_RECEIVED, and COMMMGR_CONFIG_DEVICE_READY, which adds one more segment.
         */
        public static final String COMMMGR_ENROLLMENT_FAILED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED";
        public static final String COMMMGR_ENROLLMENT_MISMATCHED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED";
        public static final String COMMGR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.comm.COMMGR_MESSAGE_RECEIVED";
        public static final String OTA_RESULT = "net.quaritor.mobicontrol.OTA_RESULT";
        /**
         * "enroll." and "enrollment." overlap. The prefix "net.quaritor.mobicontrol.enroll"
         * matches this value and every "enrollment." topic, while
         * "net.quaritor.mobicontrol.enroll." with the dot matches only this one.
         */
        public static final String ENROLL_STARTED = "net.quaritor.mobicontrol.enroll.STARTED";
        /**
         * This value is a prefix of ENROLLMENT_START_DOWNLOAD's, and ENROLLMENT_DOWNLOAD's is a
         * prefix of ENROLLMENT_DOWNLOAD_COMPLETE's, so each pair needs equals to tell them apart.
         */
        public static final String ENROLLMENT_START = "net.quaritor.mobicontrol.enrollment.START";
        public static final String ENROLLMENT_END = "net.quaritor.mobicontrol.enrollment.END";
        public static final String ENROLLMENT_FAIL = "net.quaritor.mobicontrol.enrollment.FAIL";
        public static final String ENROLLMENT_RETRY_FAIL = "net.quaritor.mobicontrol.enrollment.RETRY_FAIL";
        public static final String COMMMGR_CONFIG_DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";
        /**
         * Unlike the other COMMMGR_ topics, this value has no "comm." segment, so the
         * "...mobicontrol.comm." prefix misses it. ENROLLMENT_APPROVAL_STATE_CHANGE on the next
         * line likewise lacks the "enrollment." segment.
         */
        public static final String COMMMGR_ENROLLMENT_OK = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK";
        public static final String ENROLLMENT_APPROVAL_STATE_CHANGE = "net.quaritor.mobicontrol.ENROLLMENT_APPROVAL_STATE_CHANGE";
        public static final String ENROLLMENT_START_DOWNLOAD = "net.quaritor.mobicontrol.enrollment.START_DOWNLOAD";
        public static final String ENROLLMENT_DOWNLOAD_COMPLETE = "net.quaritor.mobicontrol.enrollment.DOWNLOAD_COMPLETE";
        public static final String ENROLLMENT_DOWNLOAD = "net.quaritor.mobicontrol.enrollment.DOWNLOAD";

        /**
         * DEVICE_NAME_CHANGED, DEVICE_LOCATION_CHANGED and SETTINGS_PREFER_APN_CHANGE share
         * "net.quaritor.mobicontrol.settings.". WIFI_SETTINGS_CHANGED is under "wifi." instead and
         * that prefix does not match it.
         */
        public static final String DEVICE_NAME_CHANGED = "net.quaritor.mobicontrol.settings.DEVICE_NAME_CHANGED";
        public static final String DEVICE_LOCATION_CHANGED = "net.quaritor.mobicontrol.settings.DEVICE_LOCATION_CHANGED";
        public static final String WIFI_SETTINGS_CHANGED = "net.quaritor.mobicontrol.wifi.settings_changed";
        public static final String WIFI_FORCE_REAPPLY = "net.quaritor.mobicontrol.wifi.force_reapply";
        public static final String SETTINGS_PREFER_APN_CHANGE = "net.quaritor.mobicontrol.settings.preferapn.change";
        public static final String SCANNER_DISCONNECT_FROM_DS = "new.soti.mobicontrol.scanner.DISCONNECT_FROM_DS";

        //
        // Service Control related broadcasts
        //
        public static final String SERVICE_CONTROL = "net.quaritor.mobicontrol.service.Control";

        //
        // Events Handling
        //
        public static final String EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";
        public static final String EVENT_CANCEL = "net.quaritor.mobicontrol.EVENT_CANCEL";
        public static final String DEVICE_INACTIVITY_CONFIG_CHANGE = "net.quaritor.mobicontrol.DEVICE_INACTIVITY_CONFIG_CHANGE";
        /**
         * These and the four AFW_ topics below make six values sharing
         * "net.quaritor.mobicontrol.AFW_".
         */
        public static final String AFW_REQUEST_DEBUG_BUG_REPORT = "net.quaritor.mobicontrol.AFW_REQUEST_DEBUG_BUG_REPORT";
        public static final String AFW_SHARE_BUG_REPORT_STATE = "net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE";
        public static final String AFW_SECURITY_LOG_READY = "net.quaritor.mobicontrol.AFW_SECURITY_LOG_READY";
        public static final String AFW_SETUP_WIZARD_COMPLETE = "net.quaritor.mobicontrol.AFW_SETUP_WIZARD_COMPLETE";
        public static final String AFW_PROVISIONING_COMPLETE = "net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE";
        public static final String AFW_ADMIN_POLICY_COMPLIANCE = "net.quaritor.mobicontrol.AFW_ADMIN_POLICY_COMPLIANCE";
        /**
         * RC_SESSION_START and RC_SESSION_END share "...RC_SESSION_", and neither value is a
         * prefix of the other.
         */
        public static final String RC_SESSION_START = "net.quaritor.mobicontrol.RC_SESSION_START";
        public static final String RC_SESSION_END = "net.quaritor.mobicontrol.RC_SESSION_END";
        public static final String PULSE_MSG_RECEIVED = "net.quaritor.mobicontrol.PULSE_MSG_RECEIVED";

        //
        // Local log queue broadcasts
        //
        public static final String REPORT_TAPE_QUEUE_ERROR_AND_COLLECT_LOGS = "net.quaritor.mobicontrol.REPORT_TAPE_QUEUE_ERROR_AND_COLLECT_LOGS";
        public static final String ADD_LOG_EVENT = "net.quaritor.mobicontrol.ADD_LOG_EVENT";

        /**
         * The values contain a "HAS_" that the names omit: "UNLOCK_SCREEN_ACTIVITY_HAS_FINISHED"
         * here and "DIRECT_BOOT_MODE_HAS_EXITED" on the next line.
         */
        public static final String UNLOCK_SCREEN_ACTIVITY_FINISHED = "net.quaritor.mobicontrol.UNLOCK_SCREEN_ACTIVITY_HAS_FINISHED";
        public static final String DIRECT_BOOT_MODE_EXITED = "net.quaritor.mobicontrol.DIRECT_BOOT_MODE_HAS_EXITED";

        /**
         * The "speed.lockdown." segment means a prefix test on
         * "net.quaritor.mobicontrol.lockdown." does not match this value.
         */
        public static final String FLOATING_BUTTON_ACTION = "net.quaritor.mobicontrol.speed.lockdown.floating.button.action";
        //
        // Kiosk mode specific
        //
        public static final String LOCKDOWN_LOGOUT_EVENT = "net.quaritor.mobicontrol.action.LOCKDOWN_LOGOUT_EVENT_ACTION";
        /**
         * Lockdown topics come in two shapes. The logout, disconnect schedule, unlock session and
         * analytics events use "...mobicontrol.action.LOCKDOWN_..._ACTION", while this one uses
         * "...mobicontrol.lockdown." plus a name. One prefix test catches only one shape.
         */
        public static final String LOCKDOWN_TRACKERS_STARTED_MODE = "net.quaritor.mobicontrol.lockdown.trackers.started_mode";
        public static final String LOCKDOWN_DISCONNECT_SCHEDULE_EVENT = "net.quaritor.mobicontrol.action.LOCKDOWN_DISCONNECT_SCHEDULE_EVENT_ACTION";
        public static final String LOCKDOWN_SWITCH_PROFILE = "net.quaritor.mobicontrol.lockdown.switch.profile";
        public static final String LOCKDOWN_FINISH_UNLOCK_SESSION = "net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION";
        public static final String LOCKDOWN_AUTHENTICATION_PROFILE = "net.quaritor.mobicontrol.lockdown.authentication.profile";
        public static final String LOCKDOWN_ANALYTICS_EVENT = "net.quaritor.mobicontrol.action.LOCKDOWN_ANALYTICS_EVENT_ACTION";
        public static final String LOCKDOWN_REFRESH_UNLOCK_SESSION = "net.quaritor.mobicontrol.action.LOCKDOWN_REFRESH_UNLOCK_SESSION_ACTION";
        public static final String GENERIC_LOCKDOWN_PENDING = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION";
        public static final String FULFILLED_USAGE_STATS_PENDING = "net.quaritor.mobicontrol.lockdown.FULFILLED_USAGE_STATS_PENDING_ACTION";

        public static final String KIOSK_MODE_ENABLED = "net.quaritor.mobicontrol.lockdown.KIOSK_MODE_ENABLED";
        /**
         * This value is camel case, "resetImmortalityDone", while ZEBRA_IMMORTALITY_DONE is
         * uppercase with underscores, so the two share no prefix past "net.quaritor.mobicontrol.".
         */
        public static final String RESET_IMMORTALITY_DONE = "net.quaritor.mobicontrol.resetImmortalityDone";
        /**
         * The prefix "...AVENGER_CONTAINER_CREATE" matches both CREATED and CREATE_FAILED, so a
         * success and a failure topic fall under one startsWith test; AVENGER_CONTAINER_WIPED does
         * not.
         */
        public static final String AVENGER_CONTAINER_CREATED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_CREATED";
        public static final String AVENGER_CONTAINER_CREATE_FAILED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_CREATE_FAILED";
        public static final String AVENGER_CONTAINER_WIPED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_WIPED";
        public static final String LOCKDOWN_AUTH_POLICY_ACTION = "net.quaritor.mobicontrol.lockdown.LOCKDOWN_AUTH_POLICY_ACTION";
        public static final String ZEBRA_IMMORTALITY_DONE = "net.quaritor.mobicontrol.ZEBRA_IMMORTALITY_DONE";
        public static final String ZEBRA_RELOCATION_DONE = "net.quaritor.mobicontrol.ZEBRA_RELOCATION_DONE";
        /**
         * The custom attribute and custom data topics both start with
         * "net.quaritor.mobicontrol.custom" and end in ".UPDATE"; only the middle segment differs.
         */
        public static final String CUSTOMATTR_UPDATE = "net.quaritor.mobicontrol.customattr.UPDATE";
        public static final String CUSTOMDATA_UPDATE = "net.quaritor.mobicontrol.customdata.UPDATE";
        /**
         * ALERT, MALWARE and EVENT_LOG are the only values under
         * "net.quaritor.mobicontrol.dsNotification.".
         */
        public static final String ALERT = "net.quaritor.mobicontrol.dsNotification.alert";
        public static final String MALWARE = "net.quaritor.mobicontrol.dsNotification.malware";
        public static final String BD_REINITIALISE = "net.quaritor.mobicontrol.BD_REINITIALISE";

        /**
         * This value is under "...mobicontrol.messagebus." without the "policy." segment of the
         * PENDING_ topics and REFRESH_PENDING_LIST, so neither of their prefixes matches it.
         */
        public static final String MESSAGEBUS_PENDING_ACTION = "net.quaritor.mobicontrol.messagebus.PENDING_ACTION";
        public static final String SSO_EMPTY_TOKEN = "net.quaritor.mobicontrol.SSO_EMPTY_TOKEN";
        public static final String REFRESH_PENDING_LIST = "net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list";
        public static final String STOP_ACCESSIBILITY_POLLING = "net.quaritor.mobicontrol.STOP_ACCESSIBILITY_POLLING";
        public static final String SHUT_DOWN = "net.quaritor.mobicontrol.service.shut_down";
        public static final String PLATFORM_SERVICE_READY = "net.quaritor.mobicontrol.PLATFORM_SERVICE_READY";
        public static final String RESET_STATES_FENCE_HANDLER = "net.quaritor.mobicontrol.RESET_STATES_FENCE_HANDLER";
        public static final String WIFI_SSIDS_UPDATED = "net.quaritor.mobicontrol.WIFI_SSIDS_UPDATED";
        /**
         * This value is under "net.quaritor.ssl." and MOBISCAN_LAUNCHED is under "net.quaritor.mobiscan.".
         * A filter on "net.quaritor.mobicontrol." misses both.
         */
        public static final String SSL_USER_AUTH_MODE = "net.quaritor.ssl.USER_AUTH_MODE";
        public static final String EMAIL_ERROR_PROCESSOR = "net.quaritor.mobicontrol.email.error.Processor";
        public static final String EAS_PROCESSOR = "net.quaritor.mobicontrol.eas.Processor";

        public static final String UPDATE_ENCRYPTION_STATUS = "net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS";
        public static final String UNREAD_NUMBER_CHANGED = "net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED";
        public static final String UPDATE_PASSWORD_POLICY_STATUS = "net.quaritor.mobicontrol.UPDATE_PASSWORD_POLICY_STATUS";
        /**
         * The hyphenated applied and cleared topics exist twice, and the pair on the next two
         * lines sits under "...mobicontrol.profile.". An endsWith test on
         * "password-policy-applied" therefore matches this value and
         * PROFILE_PASSWORD_POLICY_APPLIED.
         */
        public static final String PASSWORD_POLICY_APPLIED = "net.quaritor.mobicontrol.password-policy-applied";
        public static final String PASSWORD_POLICY_CLEARED = "net.quaritor.mobicontrol.password-policy-cleared";
        public static final String PROFILE_PASSWORD_POLICY_APPLIED = "net.quaritor.mobicontrol.profile.password-policy-applied";
        public static final String PROFILE_PASSWORD_POLICY_CLEARED = "net.quaritor.mobicontrol.profile.password-policy-cleared";
        //
        // Samsung Enterprise license ready notification
        //
        public static final String SAMSUNG_LICENSE_REQUEST_STARTED = "net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_STARTED";
        /**
         * Five topics share "net.quaritor.mobicontrol.samsung.license.". The KLMS ones use
         * "samsung.klms.license." and fall outside that prefix, while "...mobicontrol.samsung."
         * also covers SAMSUNG_EMAIL_CONFIGURED.
         */
        public static final String SAMSUNG_LICENSE_READY = "net.quaritor.mobicontrol.samsung.license.READY";
        /**
         * This value ends in ".license.APPLY", like SAMSUNG_KLMS_LICENSE_APPLY, and READY on the
         * previous line ends like SAMSUNG_KLMS_LICENSE_READY, so an endsWith test cannot separate
         * the two license kinds.
         */
        public static final String SAMSUNG_LICENSE_APPLY = "net.quaritor.mobicontrol.samsung.license.APPLY";
        public static final String SAMSUNG_LICENSE_REQUEST_RESULT_RECEIVED = "net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_RESULT_RECEIVED";
        public static final String SAMSUNG_LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED = "net.quaritor.mobicontrol.samsung.license.LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED";

        public static final String SAMSUNG_EMAIL_CONFIGURED = "net.quaritor.mobicontrol.samsung.email.CONFIGURED";

        //
        // Samsung Enterprise KLMS License information
        //
        public static final String SAMSUNG_KLMS_LICENSE_READY = "net.quaritor.mobicontrol.samsung.klms.license.READY";
        public static final String SAMSUNG_KLMS_LICENSE_APPLY = "net.quaritor.mobicontrol.samsung.klms.license.APPLY";

        /**
         * SERVER_UPGRADED and AGENT_UPGRADED share only the ending "_UPGRADED".
         */
        public static final String SERVER_UPGRADED = "net.quaritor.mobicontrol.SERVER_UPGRADED";

        public static final String MOBISCAN_LAUNCHED = "net.quaritor.mobiscan.LAUNCHED";
        public static final String JALROREL_UPDATE_VERSION_RESULT = "net.quaritor.mobicontrol.jalrorel.update.version.result";
    }

    //
    // Config stage constants
    //
    public static final class ConfigStage {

        /**
         * Private as in the other holders, so ConfigStage only groups its stage words.
         */
        private ConfigStage() {
        }

        /**
         * Stage values are bare lowercase words with no dotted namespace, so they can equal any
         * other plain string a caller passes. "apply" is also a prefix of "apply_configuration".
         */
        public static final String APPLY = "apply";
        public static final String ROLLBACK = "rollback";
        public static final String START = "start";
        public static final String END = "end";
        public static final String FINISH = "finish";
        public static final String APPLY_CONFIGURATION = "apply_configuration";
        /**
         * "cancel_configuration" and "cancelled" share the prefix "cancel", so a startsWith test
         * on it matches both.
         */
        public static final String CANCEL_CONFIGURATION = "cancel_configuration";
        public static final String SUCCESS = "success";
        public static final String CANCELLED = "cancelled";
        public static final String FAILED = "failed";
        public static final String WAIT_FOR_ADMIN = "wait_for_admin";
        public static final String RESUME = "resume";
        public static final String SILENT_ACTIVATION = "silent_activation";
    }


}
