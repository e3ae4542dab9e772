package devicepolicy2;

/**
 * Selects which setting an ObservableSettingFeature subclass controls.
 */
public enum SettingsKey {
    DATA_ROAMING,
    STAY_AWAKE_WHILE_CHARGING,
    DISABLE_UNKNOWN_SOURCES
}
