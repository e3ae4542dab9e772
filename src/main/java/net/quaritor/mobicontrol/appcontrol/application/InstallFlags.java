package net.quaritor.mobicontrol.appcontrol.application;

/**
 * Installation flags of the platform package manager (its INSTALL_* values).
 */
public enum InstallFlags {
    INSTALL_REPLACE_EXISTING(0x00000002),
    INSTALL_EXTERNAL(0x00000008),
    INSTALL_INTERNAL(0x00000010);

    private final int flag;

    InstallFlags(final int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
