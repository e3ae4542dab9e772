package devicepolicy2;

/**
 * The device settings that feature control watches and writes through a settings store (e.g. the
 * global settings manager, which maps each to its platform setting name).
 */
public enum SettingsKey {
    DATA_ROAMING,
    STAY_AWAKE_WHILE_CHARGING,
    DISABLE_UNKNOWN_SOURCES
}
