/*
 * Edits enterprise (EAP) Wi-Fi settings: identity, password, anonymous identity, EAP method,
 * phase-2 authentication and the CA and user certificates. The constructor finds the views inside
 * the given layout, attaches listeners and fills both enum spinners. The certificate spinners are
 * filled only in show(), so updateWifiSettings must be called after show() to have certificate
 * adapters. Only identity edits and EAP method selections call notifyModification, and updateUi
 * also calls it once after restoring the text fields.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.util2.StringUtils;

import certificate.CertificateMetadata;

import net.quaritor.mobicontrol.core.R;

import wifi.NetworkSettingsBuilder;
import wifi.Phase2AuthType;
import wifi.WifiSecurityMode;
import wifi.WifiSettings2;

public class EAPDetailsView extends SecurityDetailsView {

    private final LinearLayout parent;
    private EditText wifiIdentity;
    private EditText wifiPassword;
    private EditText wifiAnonymousIdentity;
    private Spinner wifiWifiSecurityMode;
    private Spinner wifiCACertificate;
    private Spinner wifiUserCertificate;
    private Spinner wifiPhase2Authentication;
    private WiFiCertificateAdapter wifiCACertificateAdapter;
    private WiFiCertificateAdapter wifiUserCertificateAdapter;
    private final ApConfigurationDialogHelper apConfigurationDialogHelper;

    public EAPDetailsView(final LinearLayout layout, final ModificationListener modificationListener, final ApConfigurationDialogHelper apConfigurationDialogHelper) {
        super(layout, modificationListener);
        parent = layout;
        this.apConfigurationDialogHelper = apConfigurationDialogHelper;

        // Order matters: initView must run first because initListener and initAdapter use the
        // views it looks up.
        initView();
        initListener();
        initAdapter();
    }

    private void initAdapter() {

        ArrayAdapter<WifiSecurityMode> wifiEAPMethodArrayAdapter =
                new ArrayAdapter<>(getParentView().getContext(),
                        android.R.layout.simple_spinner_item, WifiSecurityMode.values());
        wifiEAPMethodArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wifiWifiSecurityMode.setAdapter(wifiEAPMethodArrayAdapter);

        ArrayAdapter<Phase2AuthType> wifiPhase2ArrayAdapter =
                new ArrayAdapter<>(getParentView().getContext(),
                        android.R.layout.simple_spinner_item, Phase2AuthType.values());
        wifiPhase2ArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wifiPhase2Authentication.setAdapter(wifiPhase2ArrayAdapter);

    }

    private void initCertificateUI() {
        // Rebuilt on each show() from apConfigurationDialogHelper, so certificate lists reflect
        // what the helper returns at that moment.
        wifiCACertificateAdapter =
                new WiFiCertificateAdapter(getParentView().getContext(),
                        apConfigurationDialogHelper.getCaCertificates());
        wifiCACertificate.setAdapter(wifiCACertificateAdapter);

        wifiUserCertificateAdapter =
                new WiFiCertificateAdapter(getParentView().getContext(),
                        apConfigurationDialogHelper.getUserCertificates());
        wifiUserCertificate.setAdapter(wifiUserCertificateAdapter);

    }

    private void initListener() {

        wifiIdentity.addTextChangedListener(new WifiIdentityTextWatcher());

        // Only the EAP method spinner reports changes; phase-2 and certificate spinners change
        // nothing until updateWifiSettings reads them.
        wifiWifiSecurityMode.setOnItemSelectedListener(new EAPMethodItemSelectedListener());

    }

    private void initView() {
        wifiPassword = parent.findViewById(R.id.wifi_eap_password);
        wifiAnonymousIdentity =
                parent.findViewById(R.id.wifi_eap_anonymous_identity);
        wifiWifiSecurityMode = parent.findViewById(R.id.wifi_eap_method);
        wifiCACertificate =
                parent.findViewById(R.id.wifi_eap_ca_certificate);
        wifiUserCertificate =
                parent.findViewById(R.id.wifi_eap_user_certificate);
        wifiPhase2Authentication =
                parent.findViewById(R.id.wifi_eap_phase2_authentication);
        wifiIdentity = parent.findViewById(R.id.wifi_eap_identity);
    }

    @Override
    public boolean isContentValid() {
        // The selected item's toString() must equal an WifiSecurityMode constant name, or valueOf throws
        // IllegalArgumentException.
        boolean isWifiWifiSecurityModeSelected =
                WifiSecurityMode.valueOf(wifiWifiSecurityMode.getSelectedItem().toString()) != WifiSecurityMode.NONE;

        // Valid when the identity has a non-blank character and the method is not NONE; for
        // example identity "  " with PEAP selected is invalid.
        return wifiIdentity.getText().toString().trim().length() != 0
                && isWifiWifiSecurityModeSelected;
    }

    @Override
    public void show() {
        super.show();
        initCertificateUI();
    }

    @Override
    public void updateUi(final WifiSettings2 wifiSettings) {
        // Restores only the three text fields; the spinners keep their current selections.
        wifiIdentity.setText(StringUtils.nullToEmpty(wifiSettings.getUser()));
        wifiPassword
                .setText(StringUtils.nullToEmpty(wifiSettings.getPassword()));
        wifiAnonymousIdentity
                .setText(StringUtils.nullToEmpty(wifiSettings.getAnonymousIdentity()));
        notifyModification();
    }

    @Override
    public void updateWifiSettings(NetworkSettingsBuilder builder) {
        builder.withUsername(wifiIdentity.getText().toString().trim());
        // Unlike PasswordDetailsView, the EAP password is trimmed before it goes into the builder.
        builder.withPassword(wifiPassword.getText().toString().trim());
        builder.withAnonIdentity(wifiAnonymousIdentity.getText()
                .toString()
                .trim());
        builder.withEapMethod(WifiSecurityMode.valueOf(wifiWifiSecurityMode.getSelectedItem()
                .toString()));
        builder.withPhase2Auth(Phase2AuthType.valueOf(wifiPhase2Authentication.getSelectedItem()
                .toString()));

        // Uses the selected spinner position to read the adapter; certificate serial and issuer
        // are set only when a non-null entry comes back, otherwise the builder's certificate
        // fields are left as they were.
        CertificateMetadata certificateInfo =
                wifiCACertificateAdapter.getItem(wifiCACertificate.getSelectedItemPosition());
        if (certificateInfo != null) {
            builder.withCaCertSerial(certificateInfo.getSerialNumber());
            builder.withCaCertIssuer(certificateInfo.getIssuerDn());
        }
        certificateInfo =
                wifiUserCertificateAdapter.getItem(wifiUserCertificate.getSelectedItemPosition());
        if (certificateInfo != null) {
            builder.withUserCertSerial(certificateInfo.getSerialNumber());
            builder.withUserCertIssuer(certificateInfo.getIssuerDn());
        }
    }

    private class EAPMethodItemSelectedListener
            implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(final AdapterView<?> parent,
                                   final View view, final int position, final long id) {
            // Any selection, including re-selecting the same position, asks the listener to
            // re-check the form.
            notifyModification();

        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // does nothing
        }
    }

    private class WifiIdentityTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(final Editable editable) {
            // Called after each edit to the identity field, since identity is one of the two
            // inputs isContentValid depends on.
            notifyModification();
        }

        @Override
        public void beforeTextChanged(final CharSequence s,
                                      final int start,
                                      final int count,
                                      final int after) {
            // does nothing
        }

        @Override
        public void onTextChanged(final CharSequence s,
                                  final int start,
                                  final int before,
                                  final int count) {
            // does nothing
        }
    }

}
