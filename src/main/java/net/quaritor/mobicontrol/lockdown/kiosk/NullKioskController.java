/*
 * Stands in for a controller when no web view exists: content, state and history calls do nothing,
 * and only admin mode entry reaches a real service.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.os.Bundle;

import app.kiosk.AllowAllUrlLauncher;
import app.kiosk.UrlLauncher;

import net.quaritor.mobicontrol.admin.AdminModeManager;

public class NullKioskController implements KioskController {

    private final AdminModeManager adminModeManager;

    public NullKioskController(AdminModeManager adminModeManager) {
        this.adminModeManager = adminModeManager;
    }

    @Override
    public void updateBadgeCount(String content) {

    }

    @Override
    public void setBackEnabled(boolean enabled) {
    }

    @Override
    public boolean isBackEnabled() {
        // Reports back navigation as enabled even though setBackEnabled stores nothing.
        return true;
    }

    @Override
    public UrlLauncher getNavigationListener() {
        // A new permissive launcher is created on each call.
        return new AllowAllUrlLauncher();
    }

    @Override
    public boolean isKioskSettingEnabled() {
        return false;
    }

    @Override
    public void saveState(Bundle state) {
    }

    @Override
    public void restoreState(Bundle state) {
    }

    @Override
    public boolean goBack() {
        // Returns true without navigating, the same value WebViewKioskController returns after it
        // has actually moved back.
        return true;
    }

    @Override
    public void enableInteraction() {
    }

    @Override
    public void displayHtml(String baseUrl, String html) {
    }

    @Override
    public void loadUri(String uri) {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public void enterAdminMode() {
        adminModeManager.attemptAdminMode();
    }
}
