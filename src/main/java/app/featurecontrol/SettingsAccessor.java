package app.featurecontrol;

/**
 * This interface is for reading current settings and for changing them, if needed
 **/
public interface SettingsAccessor {

    /**
     * this method reads a setting value
     *
     * @param key key of the value
     * @return value of the setting
     **/
    String readSetting(String key);

    /**
     * this method writes new setting value
     *
     * @param key      key of the setting
     * @param newValue value of the setting
     * @param writeAgainIfWriten boolean to determine whether to write again if setting is already written
     * @return true if successful
     **/
    boolean writeSettingFlag(String key, String newValue, boolean writeAgainIfWriten);

}
