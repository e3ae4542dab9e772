/*
 * Builds enrollment presenters through the base EnrollmentPresenterFactory and adds one step:
 * before a presenter is created, the given screen receives an ActivityWrapper that combines the
 * view with the injected UiRunner. All other collaborators pass straight to the superclass
 * constructor.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import enrollment2.EnrollmentModelCallback;
import enrollment2.EnrollmentPresenter;
import enrollment2.EnrollmentPresenter2;
import enrollment2.EnrollmentPresenterFactory;
import enrollment2.EnrollmentView;
import enrollment2.ScannerController;
import enrollment2.StatefulEnrollmentScreen;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.permission.PermissionResultHelper;
import app.permission.PermissionState;
import app.prefs.AfwPreferences;
import app.policy.AgentConfiguration;
import app.multiuser.MultiUserSupport;
import app.discovery2.PackageDiscoverer;
import app.setup.ActivityWrapper;
import app.util2.UiRunner;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import toast.ToastManager;
import strings.StringRetriever;

/**
 * Adds a UiRunner to the base presenter factory, so each presenter it builds gets a
 * screen wrapped with an ActivityWrapper.
 */
public class EnrollmentControllerFactory extends EnrollmentPresenterFactory {
    /**
     * Kept only to build the ActivityWrapper in createController; the base factory never receives
     * it.
     */
    private final UiRunner activityResolver;

    /**
     * Injected constructor; its argument order must match the superclass constructor for the
     * twelve shared dependencies.
     */
    @Inject
    public EnrollmentControllerFactory(EnrollmentModelCallback callback, ScannerController scannerController, PermissionState permissionState,
                                       EnrollmentManager enrollmentManager, AfwPreferences preferences, AgentConfiguration agentConfiguration,
                                       DeviceAdministrationManager dpm, MultiUserSupport multiUserSupport, PackageDiscoverer packageDiscoverer,
                                       PermissionResultHelper permissionResultHelper, ToastManager toastManager, StringRetriever stringRetriever,
                                       UiRunner activityResolver) {
        super(callback, scannerController, permissionState, enrollmentManager, preferences, agentConfiguration, dpm, multiUserSupport, packageDiscoverer, permissionResultHelper, toastManager, stringRetriever);
        this.activityResolver = activityResolver;
    }

    /**
     * Package-private, so only classes in this package can call it.
     */
    EnrollmentPresenter2 createController(EnrollmentView view, StatefulEnrollmentScreen screen, EnrollmentPresenter parent) {
        // The state is set before delegating, so the presenter built by the base factory gets a
        // screen that already holds the wrapper.
        screen.setScreenState(new ActivityWrapper(view, activityResolver));
        return super.createPresenter(view, screen, parent);
    }
}
