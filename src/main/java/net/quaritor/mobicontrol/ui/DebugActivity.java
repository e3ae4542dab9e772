/*
 * Builds a debug screen that shows the injected package string and lets the user switch MDM and RC
 * APIs, manage the SD card, wipe agent data and uninstall the app. All setup happens in
 * onCreateInternal: it inflates the layout, fills the MDM and RC spinners from the agent
 * configuration, and either attaches an SD card adapter or hides the SD card section when there
 * are no mounts. The API switch button passes both spinner selections to the configuration
 * listener and then terminates the injector. The public click handlers send a wipe message, open
 * the database screen, or disable device admin before requesting uninstall.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.agent.EnrollmentManager;
import app.agent.QualifierAnnotation;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;

import app.policy.AgentConfiguration;
import app.policy.ConfigurationUtils;
import app.policy.DeviceModel2;
import app.policy.RcApi;
import app.policy.RcStateListener;

import app.wipe.WipeActions;

import net.quaritor.mobicontrol.admin.DeviceAdminException;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

public class DebugActivity extends BaseFragmentActivity {
    /**
     * Prepended to packageNameString for the package label set in onCreateInternal.
     */
    private static final String PACKAGE_STRING_PREFIX = "Package: ";
    private static final Logger LOGGER = LoggerFactory.getLogger(DebugActivity.class);

    @Inject
    private EnrollmentManager agentManager;

    @Inject
    private ToastManager toastManager;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    WipeActions postDeviceWipeHelper;

    @Inject
    @QualifierAnnotation
    private String packageNameString;

    @Inject
    private MessageBus messageBus;

    @Inject
    private AgentConfiguration agentConfiguration;

    /**
     * Receives the chosen MDM configuration and RC API when the switch button is tapped.
     */
    @Inject
    private RcStateListener agentConfigurationManager;

    /**
     * Both spinners are filled from the current configuration's compatible sets. The listener
     * reads their selections only at tap time, so whatever is selected then is what gets applied.
     */
    private void createApiSwitchImplementations() {
        final Spinner mdmSpinner = (Spinner) this.findViewById(net.quaritor.mobicontrol.core.R.id.mdm_spinner);
        final Spinner rcSpinner = (Spinner) this.findViewById(net.quaritor.mobicontrol.core.R.id.rc_spinner);
        populateMdmSpinner(agentConfiguration.getApiConfiguration()
                .getCompatibleMdms(), mdmSpinner);
        populateRcSpinner(agentConfiguration.getRcConfiguration()
                .getCompatibleRcApis(), rcSpinner);
        final Button btn = (Button) findViewById(net.quaritor.mobicontrol.core.R.id.btnSwitch);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Disabled first so further taps cannot send the selection again while the switch
                // and injector termination run.
                btn.setEnabled(false);

                // The cast relies on the MDM adapter's items being the DeviceModel2 values it was
                // built from.
                DeviceModel2 mdm = (DeviceModel2) mdmSpinner.getSelectedItem();
                // The new configuration is derived from the current API configuration, narrowed to
                // the one selected MDM.
                agentConfigurationManager.onConfigurationSet(
                        ConfigurationUtils.withSingleMdm(agentConfiguration.getApiConfiguration(), mdm));
                RcApi rcApi = (RcApi) rcSpinner.getSelectedItem();
                agentConfigurationManager.onRcApiChanged(rcApi);


                // Runs only after both the configuration and the RC API change have been handed to
                // the listener.
                net.quaritor.mobicontrol.InjectorAccess.terminate();
            }
        });
    }

    /**
     * The manager is looked up from the injector here, and a null result hides the SD card section
     * instead of failing.
     */
    private void createSdCardSpinnerAdapter() {
        final SdCardManager sdCardManager = net.quaritor.mobicontrol.InjectorAccess.getInjector()
                .getInstance(SdCardManager.class);
        if (sdCardManager == null) {
            LOGGER.error("Could not check SD card, couldn't find manager");
            hideSdCardSpinner();
            return;
        }

        // Stays false when getMounts throws, so an error is treated the same as having no mounts
        // and the section is hidden.
        boolean hasSdCard = false;
        try {
            hasSdCard = !sdCardManager.getMounts()
                    .isEmpty();
        } catch (final SdCardException e) {
            LOGGER.error("Could not get mount points from sdcard manager", e);
        }

        if (hasSdCard) {
            // The adapter receives the spinner and switch view ids together with the managers it
            // uses.
            final SdCardSpinnerAdapter adapter = new SdCardSpinnerAdapter(this, net.quaritor.mobicontrol.core.R.id.spinnerSDCard, net.quaritor.mobicontrol.core.R.id.sdCardSwitch,
                    sdCardManager, toastManager);
            final Spinner sdCardSpinner = (Spinner) findViewById(net.quaritor.mobicontrol.core.R.id.spinnerSDCard);
            sdCardSpinner.setAdapter(adapter);
        } else {
            hideSdCardSpinner();
        }
    }


    /**
     * Clears the config-received flag. uninstallClick calls this before it disables device admin.
     */
    private void disableDeviceAdminReactivation() {
        agentManager.setConfigReceived(false);
    }

    /**
     * Shows the not-accessible label with its text and removes the whole SD card layout from view.
     */
    private void hideSdCardSpinner() {
        final TextView label = (TextView) findViewById(net.quaritor.mobicontrol.core.R.id.inaccessible_sdcard_text);
        label.setVisibility(View.VISIBLE);
        label.setText(getString(net.quaritor.mobicontrol.core.R.string.sdcard_not_accessible));
        findViewById(net.quaritor.mobicontrol.core.R.id.linearLayoutSDCard).setVisibility(View.GONE);
    }

    private void populateMdmSpinner(final Set<DeviceModel2> deviceModels, final Spinner spinner) {
        // The Set is copied into a list so the adapter can address items by position, in the set's
        // iteration order.
        MdmSpinnerAdapter adapter = new MdmSpinnerAdapter(this, new ArrayList<>(deviceModels), net.quaritor.mobicontrol.core.R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    private void populateRcSpinner(final List<RcApi> rcApis, final Spinner spinner) {
        RcSpinnerAdapter adapter = new RcSpinnerAdapter(this, rcApis, net.quaritor.mobicontrol.core.R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    /**
     * NEW_TASK lets a non-activity context start this screen. NO_HISTORY drops it from the back
     * stack once the user leaves it. setPackage keeps the intent inside this app.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, DebugActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Sends a message to the agent wipe destination on the default dispatcher, then broadcasts the
     * post-wipe event.
     */
    public void clearDatabaseClick(final View view) {
        messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.agentWipe"), MessageDispatchers.getDefault());
        postDeviceWipeHelper.broadcastPostWipe();
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(net.quaritor.mobicontrol.core.R.layout.debug);
        ((TextView) findViewById(net.quaritor.mobicontrol.core.R.id.debug_package_name)).setText(PACKAGE_STRING_PREFIX + packageNameString);
        createApiSwitchImplementations();
        createSdCardSpinnerAdapter();

    }


    /**
     * NO_HISTORY keeps the database screen off the back stack once the user navigates away.
     */
    public void startStatusActivity(final View view) {
        final Intent intent = new Intent(this, DatabaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    /**
     * Admin is turned off before the uninstall request is made. If disableAdmin throws, the error
     * is only logged and the uninstall intent is still started.
     */
    public void uninstallClick(final View v) {
        if (deviceAdministrationManager.isAdminActive()) {
            disableDeviceAdminReactivation();
            // runOnUiThread runs the task at once when called on the UI thread, which is where
            // click handlers run.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        deviceAdministrationManager.disableAdmin();
                    } catch (final DeviceAdminException e) {
                        LOGGER.error("DeviceAdminException:", e);
                    }
                }
            });
        }

        // For example, a package name p gives the URI "package:p", which ACTION_DELETE uses to ask
        // the system to uninstall this app.
        final Uri packageUri = Uri.parse(String.format("package:%s", getPackageName()));
        final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

}
