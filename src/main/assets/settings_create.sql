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
