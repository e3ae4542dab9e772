/*
 * Opens the screen that the UI navigator maps to admin activation, using an explicit intent
 * limited to this app's own package.
 */
package app.enrollment5;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import enrollment.AdminNavigator;

import net.quaritor.mobicontrol.ui.UiNavigator;

public class DeviceAdminNavigator implements AdminNavigator {
    private final Context context;
    private final UiNavigator uiNavigator;

    @Inject
    public DeviceAdminNavigator(Context context, UiNavigator uiNavigator) {
        this.context = context;
        this.uiNavigator = uiNavigator;
    }

    @Override
    public void navigate() {
        Intent activateOrDeactivateIntent = new Intent(
                context,
                uiNavigator.getClassForScreen(UiNavigator.Screen.ACTIVATE_ADMIN)
        );
        // NEW_TASK allows the launch from a non-activity context. CLEAR_TOP brings an existing
        // instance of the screen forward and finishes the activities above it, instead of stacking
        // another copy.
        activateOrDeactivateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activateOrDeactivateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The action is built from the package name; for example, package com.example gives
        // com.example.DEVICE_ADMIN.
        activateOrDeactivateIntent.setAction(context.getPackageName() + ".DEVICE_ADMIN");
        activateOrDeactivateIntent.setPackage(context.getPackageName());
        context.startActivity(activateOrDeactivateIntent);
    }
}
