package net.quaritor.mobicontrol.ui.contentmanagement;

/**
 * A content fragment that may take the back key before its activity does. Written from its
 * callers: MainActivity offers the key to the fragment on screen; true means it was handled there.
 */
public interface BackKeyOverrideHandler {

    boolean handleBackKey();
}
