package net.quaritor.mobicontrol.ui.core;

import androidx.annotation.StringRes;

/**
 * A fragment that names the title its host activity's toolbar shows while it is attached.
 */
public interface ToolbarTitledFragment {
    @StringRes
    int getToolbarTitleStrId();
}
