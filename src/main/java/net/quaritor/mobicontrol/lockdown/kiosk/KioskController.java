/*
 * Defines the operations a kiosk screen uses to drive its content view: loading pages or inline
 * HTML, back navigation and its enabled flag, saving and restoring view state, badge updates and
 * entering admin mode.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.os.Bundle;

import app.kiosk.UrlLauncher;

interface KioskController {

    boolean isBackEnabled();

    void setBackEnabled(boolean enabled);

    void saveState(Bundle state);

    void restoreState(Bundle state);

    boolean isKioskSettingEnabled();

    UrlLauncher getNavigationListener();

    boolean goBack();

    void loadUri(String uri);

    void clearHistory();

    void enterAdminMode();

    void displayHtml(String baseUrl, String html);

    void enableInteraction();

    void updateBadgeCount(String content);

}
