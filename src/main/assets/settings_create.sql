-- Schema of the agent's database "settings" (run by DatabaseUpgrader.onCreate on a new file).
-- The settings: one row a value, named section.key (app.settings.SettingsTable).
CREATE TABLE settings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL UNIQUE,
    value TEXT
);
-- Apps allowed to call the agent's APIs, by package and signing certificate (allowedapps.AllowedAppsRepository).
CREATE TABLE api_allowed_apps (
    app_id TEXT NOT NULL,
    signature TEXT NOT NULL,
    permissions INTEGER NOT NULL DEFAULT 0,
    UNIQUE (app_id, signature)
);
-- Keyed app states reported by managed apps, kept until they are sent (app.feedback.AppFeedbackStore).
CREATE TABLE pending_app_states (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    package TEXT,
    key_key TEXT,
    data TEXT,
    message TEXT,
    severity INTEGER,
    ts INTEGER
);

-- The agent packages (packager.PackageDescriptorDao, columns in packager.PackageColumns).
CREATE TABLE packages (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    state TEXT,
    version TEXT,
    package_version TEXT,
    installDate INTEGER,
    packageId TEXT,
    installation_status TEXT,
    use_utc INTEGER,
    noUninstall INTEGER,
    isBackup INTEGER,
    install_order INTEGER,
    dependencies TEXT,
    container_id TEXT,
    content_downloaded INTEGER,
    server_extra_data INTEGER,
    install_windows TEXT,
    is_window_utc INTEGER,
    states_dependencies TEXT
);

-- Package status reports waiting for or sent to the server (packager.PackageReportStorage); saving a
-- report again (sent, or with a newer status) replaces the stored one.
CREATE TABLE package_reports (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    package_id TEXT,
    container_id TEXT,
    log_time INTEGER,
    ds_status INTEGER,
    package_name TEXT,
    command TEXT,
    has_schedule INTEGER,
    server_extra_data INTEGER,
    reported INTEGER,
    UNIQUE (package_id, package_name, container_id, command) ON CONFLICT REPLACE
);

-- One blob a label (app.script.RecordStore: priority installation configurations, and the script
-- record blocks of record_start / record_end / erase_record).
CREATE TABLE records (
    _id TEXT PRIMARY KEY,
    blob TEXT
);

-- The pending actions shown to the user (app.pending.PendingActionDao): the id is a UUID, the
-- message that the action sends and its extras (bundle), ordered by priority.
CREATE TABLE pending_actions (
    _id TEXT PRIMARY KEY,
    type TEXT NOT NULL,
    title TEXT,
    description TEXT,
    message_destination TEXT,
    message_action TEXT,
    bundle TEXT,
    priority INTEGER
);

-- Certificates the agent installed, one row an issuer and serial (certificate.CertificateDataSource).
CREATE TABLE certificate_inventory (
    alias TEXT,
    subject TEXT,
    issuer TEXT,
    serial TEXT,
    not_before INTEGER,
    not_after INTEGER,
    origin INTEGER,
    content BLOB
);

-- DS notifications (event log, alerts) not yet sent to the deployment server, serialized
-- (ds.message.PendingMessageStore), oldest first.
CREATE TABLE ds_message (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    create_time INTEGER,
    payload TEXT
);

-- Notifications to the deployment server that failed to send and wait to be sent again
-- (comm.messages.DsNotificationStore2): id, notify type, key=value config, time stamp.
CREATE TABLE ds_notifications (
    id TEXT PRIMARY KEY,
    type INTEGER,
    config TEXT,
    time_stamp INTEGER
);

-- Feature (payload) reports: each payload's apply status, kept until it is sent to the deployment
-- server (net.quaritor.mobicontrol.reporting.FeatureReportDao; report_status 0 pending, 1 ready).
CREATE TABLE feature_reports (
    id TEXT PRIMARY KEY,
    payload_type INTEGER,
    payload_id TEXT,
    payload_cmd TEXT,
    param TEXT,
    container_id TEXT,
    extras TEXT,
    feature_status INTEGER,
    report_status INTEGER
);
-- Custom data values that apps and sources store by key and build type, the latest kept
-- (app.customdata.StoredCustomDataStorage; written by customdata.CustomDataContentProvider).
CREATE TABLE stored_custom_data (
    key TEXT NOT NULL,
    build_type TEXT NOT NULL,
    value TEXT,
    UNIQUE (key, build_type) ON CONFLICT REPLACE
);

-- email-rc-location: email.EmailAccountIdMappingDao (the server's email/Exchange account ids and the device's)
CREATE TABLE email_account_id_mapping (
    _id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT,
    mc_id TEXT,
    account_type TEXT,
    native_id TEXT,
    user_name TEXT,
    email_address TEXT
);

-- catalog: the app catalog's scripts that have run (AppCatalogScriptExecutionDao)
CREATE TABLE IF NOT EXISTS app_catalog_script_executions (
    app_id TEXT NOT NULL,
    script_type INTEGER NOT NULL,
    reference_id TEXT NOT NULL
);

-- catalog (file redirect downloads): the file sync reports for the server (FileSyncReportStorage), each
-- under its report's id; saving a report again (sent) replaces the stored one.
CREATE TABLE IF NOT EXISTS filesync_reports (
    id TEXT PRIMARY KEY ON CONFLICT REPLACE,
    sync_completed INTEGER,
    filePaths TEXT,
    log_time INTEGER,
    reported INTEGER
);

-- lockdown: the kiosk users' sign-in and sign-out events for the identity provider (LockdownEventStorage)
CREATE TABLE IF NOT EXISTS lockdown_user_auth_events (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    event_type TEXT,
    event_data TEXT,
    timestamp INTEGER
);

-- security-files: the content library's files and folders (app.content.ContentManager)
CREATE TABLE IF NOT EXISTS content_management (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    file_id INTEGER,
    parent_id INTEGER,
    is_folder INTEGER,
    virtual_path TEXT,
    system_path TEXT,
    local_version INTEGER,
    file_version INTEGER,
    is_latest INTEGER,
    friendly_name TEXT,
    read_status INTEGER,
    download_status INTEGER,
    on_demand INTEGER,
    file_attr INTEGER,
    source_file TEXT,
    version_no TEXT,
    content_attr INTEGER,
    not_after INTEGER,
    not_before INTEGER,
    file_modification_date INTEGER,
    file_download_date INTEGER,
    description TEXT,
    file_size INTEGER,
    notes TEXT,
    labels TEXT,
    network_type INTEGER,
    arrive_time INTEGER
);

-- inventory: the last status of each device state (alerts.StatesStatusStorage; replaced by id)
CREATE TABLE IF NOT EXISTS states_status (
    id TEXT PRIMARY KEY,
    status INTEGER
);

-- email-rc-location: the geofence alerts the server has not had yet (geofence.GeofenceAlertStore)
CREATE TABLE IF NOT EXISTS pending_geofence_alerts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER,
    event INTEGER,
    fenceId INTEGER,
    latitude REAL,
    longitude REAL,
    TZ TEXT
);

-- inventory: the records the data collectors collected, until the server has them (app.collection.DataCollectionStorage, columns in its Columns)
CREATE TABLE IF NOT EXISTS data_collection (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    item_id INTEGER,
    item_type INTEGER,
    rule_id INTEGER,
    payload BLOB,
    create_time INTEGER
);
