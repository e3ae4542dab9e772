-- Schema of the agent's database "settings" (run by DatabaseUpgrader.onCreate on a new file).
-- The settings: one row a value, named section.key (app.settings.SettingsTable).
CREATE TABLE settings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL UNIQUE,
    value TEXT
);
