package net.quaritor.mobicontrol.ui.wifi;

/**
 * Told by a security details panel of the Wi-Fi add dialog that the user changed one of its fields,
 * so the dialog can clear the errors that no longer apply.
 */
public interface ModificationListener {
    void onModification();
}
