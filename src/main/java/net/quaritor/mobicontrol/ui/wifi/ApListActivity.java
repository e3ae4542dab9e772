/*
 * Lists nearby Wi-Fi access points and lets the user switch Wi-Fi on or off, edit a listed network
 * or add a new one, all through the injected WifiController. onCreate injects dependencies and
 * wires the views, onPostCreate starts the first scan, and onResume/onPause register and
 * unregister a broadcast receiver. That receiver reloads the list whenever a scan, network or
 * Wi-Fi state broadcast arrives. Dialog input from either the add or the edit path ends in
 * applyWifiConfiguration, which updates or adds the network, enables auto-join and connects. The
 * toggle call runs on a background executor and posts UI changes back to the main thread.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.common.configuration.wifi.AndroidWifiSettings;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.WifiAddAlertDialogBuilder;
import net.quaritor.mobicontrol.ui.WifiConfigAlertDialogBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import concurrency.FullCoreExecutor;
import app.netinfo.ConnectivityState;
import toast.ToastManager;
import wifi.android.AndroidWifiSettingsBuilder;

import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiOperation;
import wifi.WifiStateProvider;
import androidx.core.content.ContextCompat;

public class ApListActivity extends AppCompatActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApListActivity.class);
    /**
     * Delay before the rescan that follows switching Wi-Fi on, giving the radio time to come up
     * before startScan is called.
     */
    private static final int REFRESH_DELAY_MS = 1000;

    private ApAdapter adapter;

    /**
     * Injected by injectMembers in onCreate, so these fields are null until that call has run.
     */
    @Inject
    private WifiController sotiWifiManager;

    @Inject
    private ConnectivityState networkInfo;

    @Inject
    private WifiEventReporter wifiMessageHandler;

    @Inject
    private ToastManager toastManager;

    @Inject
    ApConfigurationDialogHelper apConfigurationDialogHelper;

    @FullCoreExecutor
    @Inject
    ExecutorService executorService;

    private ScanListener scanListener;
    /**
     * Weak so that this tracking reference does not by itself keep a dismissed dialog reachable;
     * closeActiveDialog reads and clears it.
     */
    private WeakReference<Dialog> currentDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView wifiStateText;
    private SwitchCompat switchWifi;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the adapter is built below, because ApAdapter receives the injected
        // networkInfo and WifiController.
        InjectorAccess.getInjector().injectMembers(this);

        setContentView(R.layout.wifi_ap_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(this, R.color.colorPrimary)));
            actionBar.setTitle(R.string.wifi);
        }

        wifiStateText = findViewById(R.id.wifi_state);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh only starts a scan; the spinner is turned off by ScanListener when a
        // matching broadcast arrives.
        swipeRefreshLayout.setOnRefreshListener(this::startScan);

        // Row clicks are routed to onItemClick, which decides whether an editor can be shown.
        adapter = new ApAdapter(this, networkInfo, sotiWifiManager, this::onItemClick);
        scanListener = new ScanListener();

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        switchWifi = findViewById(R.id.switch_wifi);
        // A click listener rather than a checked-change listener, so setChecked calls from
        // setWifiStatus do not trigger another toggle.
        switchWifi.setOnClickListener(view -> onWifiToggleClick());

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> addNetwork());
    }

    public void onItemClick(SsidInfo network) {
        // Only security modes that ApAdapterHelper.isModeSupported accepts open the editor; any
        // other mode just shows a toast.
        if (ApAdapterHelper.isModeSupported(network.getSecurity())) {
            startEditor(network);
        } else {
            toastManager.showToast(R.string.wifi_not_supported);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are only handled while the
        // activity is in the foreground.
        unregisterReceiver(scanListener);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs once after onCreate: it requests a scan and syncs the switch, the state text and
        // the refresh gesture with the current Wi-Fi state.
        startScan();
        updateWifiStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);

        // Registered on every resume, with the four actions added above; each one makes
        // ScanListener reload the network list.
        ContextCompat.registerReceiver(this, scanListener, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void onWifiToggleClick() {
        // Requests the opposite of the current state; the switch has already flipped visually and
        // is reverted by enableWifi if the call fails.
        enableWifi(!sotiWifiManager.isWifiOn());
    }

    private void addNetwork() {
        LOGGER.debug("Creating wifi add dialog");

        // Dismisses any open add or edit dialog first, so at most one dialog is tracked in
        // currentDialog at a time.
        closeActiveDialog();
        final WifiAddAlertDialogBuilder dialogBuilder = WifiAddAlertDialogBuilder.createWifiAddAlertDialogBuilder(this, apConfigurationDialogHelper);

        dialogBuilder.setTitle(R.string.wifi_add_network);
        dialogBuilder.setPositiveButton(R.string.messagebox_ok, (dialog, id) -> {
            final boolean isInputValid = dialogBuilder.isContentValid();
            // dismiss is called only when isContentValid returns true; otherwise the settings are
            // not applied.
            if (isInputValid) {
                applyWifiConfiguration(dialogBuilder.getWifiSettings());
                dialog.dismiss();
            }
        }).setNegativeButton(
                ContextCompat.getColor(this, R.color.secondary_grey_text_color),
                getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss()
        );

        final Dialog wifiConfigDialog = dialogBuilder.setCancelable(false)
                .create();
        wifiConfigDialog.show();

        currentDialog = new WeakReference<>(wifiConfigDialog);
    }

    private void applyWifiConfiguration(final AndroidWifiSettings wifiSettings) {
        try {
            // Looks the network up by SSID; if the returned provider reports isWifiEnabled the
            // existing entry is updated, otherwise addNetwork2 adds it as new.
            final WifiStateProvider wifiInfo = sotiWifiManager.findNetwork(wifiSettings.getSsid());
            int netId;
            if (wifiInfo.isWifiEnabled()) {
                netId = sotiWifiManager.updateNetwork(wifiSettings, wifiInfo);
                // The config result is reported only when isEnabled is true; the update or add
                // itself happens either way.
                if (sotiWifiManager.isEnabled()) {
                    wifiMessageHandler.notifyConfigResult(WifiOperation.WIFI_UPDATE, wifiSettings.getSsid(),
                            netId);
                }
            } else {
                netId = sotiWifiManager.addNetwork2(wifiSettings);
                if (sotiWifiManager.isEnabled()) {
                    wifiMessageHandler.notifyConfigResult(WifiOperation.WIFI_ADD, wifiSettings.getSsid(), netId);
                }
            }

            // After either branch the SSID is marked for auto-join and a connect is requested.
            sotiWifiManager.setAutoJoin(wifiSettings.getSsid(), true);
            sotiWifiManager.connect();
        } catch (Exception e) {
            LOGGER.error("Wi-Fi configuration failed", e);

            toastManager.showErrorToast(R.string.str_toast_wifi_configuration_failed);
        }
    }

    private void closeActiveDialog() {
        if (currentDialog != null) {
            final Dialog dialog = currentDialog.get();
            if (dialog != null) {
                dialog.dismiss();
            }
            currentDialog = null;
        }
    }

    private void enableWifi(final boolean enable) {
        // The enable call runs off the main thread; every view change inside is posted back
        // through runOnUiThread or postDelayed.
        executorService.execute(() -> {
            final boolean result = sotiWifiManager.setWifiEnabled2(enable);
            if (!result) {
                // On failure the switch and the state text are set back to the state before the
                // click (for example a failed enable sets them to off).
                runOnUiThread(() -> setWifiStatus(!enable));
            }

            // After a successful enable, the UI is not updated here; the refresh spinner is shown
            // after REFRESH_DELAY_MS and a scan is started. The switch then follows the
            // WIFI_STATE_CHANGED broadcast.
            if (result && enable) {
                recyclerView.postDelayed(() -> {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    startScan();
                }, REFRESH_DELAY_MS);
            }

            LOGGER.debug("result = {}", result);
        });
    }

    private void setWifiStatus(final boolean wifiOn) {
        switchWifi.setChecked(wifiOn);
        wifiStateText.setText(getText(wifiOn ? R.string.on : R.string.off));

        // Pull-to-refresh works only while Wi-Fi is on, since a scan cannot list networks
        // otherwise.
        swipeRefreshLayout.setEnabled(wifiOn);
    }


    private void startEditor(final SsidInfo network) {
        LOGGER.debug("Creating wifi config dialog");

        closeActiveDialog();
        // The dialog is pre-filled with the clicked network's SSID and security mode; only the
        // password is entered by the user.
        final WifiConfigAlertDialogBuilder dialogBuilder = WifiConfigAlertDialogBuilder.createWifiConfigAlertDialogBuilder(this)
                .setTitle(R.string.wifi_dlg_title)
                .setSsid(network.getName())
                .setSecurity(network.getSecurity().getMode());
        dialogBuilder.setPositiveButton(R.string.messagebox_ok, (dialog, id) -> {
            final TextInputLayout wifiPasswordLayout = dialogBuilder.getWifiPasswordLayout();
            final EditText wifiPasswordEditText = dialogBuilder.getWifiPasswordEditText();

            Preconditions.checkNotNull(wifiPasswordLayout);
            Preconditions.checkNotNull(wifiPasswordEditText);

            // The blank check uses the trimmed text, but the untrimmed text is what gets stored,
            // so a password with leading or trailing spaces is kept as typed.
            if (wifiPasswordEditText.getText()
                    .toString()
                    .trim()
                    .isEmpty()) {
                wifiPasswordLayout
                        .setError(getResources().getString(R.string.password_cannot_be_empty_error));
                return;
            }
            String password = wifiPasswordEditText.getText().toString();
            // The field is cleared before the configuration is applied and the dialog is
            // dismissed.
            wifiPasswordEditText.setText("");
            applyWifiConfiguration(network, password);
            dialog.dismiss();
        }).setNegativeButton(
                ContextCompat.getColor(this, R.color.secondary_grey_text_color),
                getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss()
        );

        // The watcher gets the password layout and the empty-password message, which ties error
        // display to edits in the password field.
        dialogBuilder.getWifiPasswordEditText().addTextChangedListener(
                new WifiConfigAlertDialogBuilder.AlertDialogTextWatcher(dialogBuilder.getWifiPasswordLayout(),
                        getResources().getString(R.string.password_cannot_be_empty_error)));

        final Dialog wifiConfigDialog = dialogBuilder.setCancelable(false)
                .create();
        wifiConfigDialog.show();

        currentDialog = new WeakReference<>(wifiConfigDialog);
    }

    /**
     * Builds settings from only the SSID, the security of the listed network and the typed
     * password, then goes through the same update-or-add path as the add dialog.
     */
    private void applyWifiConfiguration(final SsidInfo network, final String password) {
        final AndroidWifiSettingsBuilder wifiSettingsBuilder = new AndroidWifiSettingsBuilder();

        wifiSettingsBuilder.withSsid(network.getName());
        wifiSettingsBuilder.withWifiSecurity(network.getSecurity());
        wifiSettingsBuilder.withPassword(password);
        applyWifiConfiguration(wifiSettingsBuilder.build());
    }

    private void startScan() {
        sotiWifiManager.startScan();
    }

    private void updateWifiStatus() {
        setWifiStatus(sotiWifiManager.isWifiOn());
    }

    /**
     * Static accessor used by the inner ScanListener for logging.
     */
    private static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Handles every action registered in onResume; the instance is created once in onCreate and
     * reused across resume and pause cycles.
     */
    private class ScanListener extends BroadcastReceiverWrapper {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            getLogger().debug("Reloading network list");

            // The list is reloaded for every received action, not only for scan results.
            adapter.reloadNetworks();

            // Only a Wi-Fi state change re-reads the on/off state, which is also how a successful
            // toggle reaches the switch and text.
            if (intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(
                    intent.getAction())) {
                setWifiStatus(sotiWifiManager.isWifiOn());
            }
            // Stops a spinner started either by a pull gesture or by the delayed rescan in
            // enableWifi.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }


}
