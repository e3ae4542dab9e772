package net.quaritor.mobicontrol.settingscontrol;

/**
 * The tables of the device's settings provider that the agent reads, writes and watches: system,
 * secure and global; DEFAULT stands for no table of its own.
 */
public enum SettingsType {
    DEFAULT,
    SYSTEM,
    SECURE,
    GLOBAL
}
