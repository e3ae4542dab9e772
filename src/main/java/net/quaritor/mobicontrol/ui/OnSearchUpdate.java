package net.quaritor.mobicontrol.ui;

/**
 * Hears the title bar's search: it opens, its text changes, it closes. Written from its callers
 * (TitleBarManager calls it; the content library and app catalog panes implement it).
 */
public interface OnSearchUpdate {

    void searchStarted();

    void searchTextUpdated(String text);

    void searchClosed();
}
