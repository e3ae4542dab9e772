/*
 * Guice module that registers lookup tables from device profile enums to string resource ids, plus
 * three shared store and manager classes. configure builds one map keyed by DevicePayloadStatus,
 * one keyed by DeviceConfigurationType, and two keyed by DevicePackageStatus that differ only by
 * their binding annotation. Consumers inject these as Map<Key, Integer>, adding the annotation for
 * the package maps, and look up the resource for a given status or configuration type. Guice
 * gathers every binding before it builds anything, so the order of steps inside configure does not
 * change the result. Binding one key to two different values within one map makes injector
 * creation fail unless duplicates are permitted.
 */
package app.tortenor;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.services.profile.data.DeviceConfigurationType;
import net.quaritor.mobicontrol.services.profile.data.DevicePackageStatus;
import net.quaritor.mobicontrol.services.profile.data.DevicePackageStatusExplanationMap;
import net.quaritor.mobicontrol.services.profile.data.DevicePackageStatusMap;
import net.quaritor.mobicontrol.services.profile.data.DevicePayloadStatus;
import net.quaritor.mobicontrol.ui.profiles.ProfileDetailsManager;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import garnerel.ProfileConfigStore;
import garnerel.ProfileStatusStore;

/**
 * The module provides features which are related to the feature <i>Profile Status</i>.
 */
@ManagedModes
@ModuleId("Profiles")
public class ProfileStatusModule extends AbstractModule {
    /**
     * Fills the unannotated Map<DevicePayloadStatus, Integer>; a status with no entry here comes
     * back as null from Map.get, so callers looking up an unlisted status get null rather than a
     * resource id.
     */
    private void bindPayloadStatusMappings() {
        // MapBinder adds entries to one map binding identified by key type, value type and
        // annotation (none here); any other module calling newMapBinder with the same key type,
        // value type and annotation contributes to this same map.
        MapBinder<DevicePayloadStatus, Integer> statusMap =
                MapBinder.newMapBinder(binder(), DevicePayloadStatus.class, Integer.class);

        // UNSPECIFIED has no status resource of its own and falls back to the generic
        // profile_status_unknown resource.
        statusMap.addBinding(DevicePayloadStatus.UNSPECIFIED)
                .toInstance(R.string.profile_status_unknown);
        // Values mix profile_status_* and device_payload_status_* resources; the
        // DevicePackageStatusMap map below reuses several of these same ids, e.g.
        // profile_status_installed for INSTALLED, so editing one of these resources changes both
        // tables.
        statusMap.addBinding(DevicePayloadStatus.INSTALL_PENDING)
                .toInstance(R.string.profile_status_install_pending);
        statusMap.addBinding(DevicePayloadStatus.DELIVERED)
                .toInstance(R.string.device_payload_status_delivered);
        statusMap.addBinding(DevicePayloadStatus.INSTALLED)
                .toInstance(R.string.profile_status_installed);
        statusMap.addBinding(DevicePayloadStatus.INSTALL_FAILED)
                .toInstance(R.string.profile_status_install_failed);
        // INSTALL_FAILING keeps a resource separate from INSTALL_FAILED, so the two states resolve
        // to different text.
        statusMap.addBinding(DevicePayloadStatus.INSTALL_FAILING)
                .toInstance(R.string.device_payload_status_install_failing);
        statusMap.addBinding(DevicePayloadStatus.DIAGNOSING)
                .toInstance(R.string.device_payload_status_diagnosing);
        statusMap.addBinding(DevicePayloadStatus.DISABLED)
                .toInstance(R.string.profile_status_install_disabled);
        statusMap.addBinding(DevicePayloadStatus.IGNORED)
                .toInstance(R.string.device_payload_status_ignored);
        // The uninstall states map to removal resources; PENDING_UNINSTALL in the package status
        // map below reuses profile_status_removal_pending.
        statusMap.addBinding(DevicePayloadStatus.UNINSTALL_PENDING)
                .toInstance(R.string.profile_status_removal_pending);
        statusMap.addBinding(DevicePayloadStatus.UNINSTALLED)
                .toInstance(R.string.device_payload_status_uninstalled);
        statusMap.addBinding(DevicePayloadStatus.UNINSTALL_FAILED)
                .toInstance(R.string.profile_status_removal_failed);
    }

    /**
     * Fills the unannotated Map<DeviceConfigurationType, Integer> that turns a configuration
     * section type into its label resource. A value may repeat across keys while each key appears
     * once, so several related types share one label.
     */
    private void bindConfigTypeMappings() {
        MapBinder<DeviceConfigurationType, Integer> configTypeMap =
                MapBinder.newMapBinder(binder(), DeviceConfigurationType.class, Integer.class);

        // NOT_SPECIFIED gets its own entry so a lookup on an unset type still returns a resource
        // id instead of null.
        configTypeMap.addBinding(DeviceConfigurationType.NOT_SPECIFIED)
                .toInstance(R.string.config_type_not_specified);
        configTypeMap.addBinding(DeviceConfigurationType.ANTIVIRUS_SECTION)
                .toInstance(R.string.config_type_antivirus);
        configTypeMap.addBinding(DeviceConfigurationType.ADVANCED_SECTION)
                .toInstance(R.string.config_type_advanced);
        configTypeMap.addBinding(DeviceConfigurationType.APP_RUN_CONTROL_SECTION)
                .toInstance(R.string.config_type_app_control);
        configTypeMap.addBinding(DeviceConfigurationType.AUTHENTICATION_SECTION)
                .toInstance(R.string.config_type_auth);
        configTypeMap.addBinding(DeviceConfigurationType.WEB_CLIP)
                .toInstance(R.string.config_type_bookmark);
        configTypeMap.addBinding(DeviceConfigurationType.CERTIFICATE_SECTION)
                .toInstance(R.string.config_type_certificate);
        configTypeMap.addBinding(DeviceConfigurationType.CUSTOM_DATA_SECTION)
                .toInstance(R.string.config_type_custom_data);
        configTypeMap.addBinding(DeviceConfigurationType.DEPLOYMENT_SERVER_PRIORITY_SECTION)
                .toInstance(R.string.config_deployment_server_priority);
        configTypeMap.addBinding(DeviceConfigurationType.EXCHANGE_ACTIVE_SYNC_SECTION)
                .toInstance(R.string.config_type_exchange);
        // config_type_lockdown is bound again further down for ANDROID_WORK_LOCKDOWN_SECTION and
        // ANDROID_WORKMANAGED_LOCKDOWNSECTION, so three keys share this resource.
        configTypeMap.addBinding(DeviceConfigurationType.LOCKDOWN_SECTION)
                .toInstance(R.string.config_type_lockdown);
        configTypeMap.addBinding(DeviceConfigurationType.OUT_OF_CONTACT_SECTION)
                .toInstance(R.string.config_type_out_of_contact);
        configTypeMap.addBinding(DeviceConfigurationType.SCHEDULED_SCRIPTS_SECTION)
                .toInstance(R.string.config_type_scheduled_scripts);
        // The phone call policy section and its Android work counterpart below share
        // config_type_phone_call_policy; changing that resource changes the label of both types.
        configTypeMap.addBinding(DeviceConfigurationType.PHONE_CALL_POLICY_SECTION)
                .toInstance(R.string.config_type_phone_call_policy);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_PHONE_CALL_POLICY_SECTION)
                .toInstance(R.string.config_type_phone_call_policy);
        configTypeMap.addBinding(DeviceConfigurationType.UPDATE_SCHEDULE_SECTION)
                .toInstance(R.string.config_type_update_schedule);
        configTypeMap.addBinding(DeviceConfigurationType.WEB_FILTER_SECTION)
                .toInstance(R.string.config_type_web_filter);
        configTypeMap.addBinding(DeviceConfigurationType.WIRELESS_CONNECTION)
                .toInstance(R.string.config_type_wifi);

        configTypeMap.addBinding(DeviceConfigurationType.APN_CONNECTION)
                .toInstance(R.string.config_type_apn);

        // Samsung Knox
        configTypeMap.addBinding(DeviceConfigurationType.CONTAINER_SECTION)
                .toInstance(R.string.config_type_knox_container);
        // Each container type gets a container-specific resource rather than the general auth, VPN
        // or feature control one; for example CONTAINER_VPN_SECTION resolves to its own resource,
        // not config_type_vpn.
        configTypeMap.addBinding(DeviceConfigurationType.CONTAINER_PASSCODE_SECTION)
                .toInstance(R.string.config_type_knox_auth);
        configTypeMap.addBinding(DeviceConfigurationType.CONTAINER_VPN_SECTION)
                .toInstance(R.string.config_type_knox_vpn_link);
        configTypeMap.addBinding(DeviceConfigurationType.CONTAINER_FEATURE_CONTROL_SECTION)
                .toInstance(R.string.config_type_knox_dfc);

        // Individual email account kinds each get their own resource, while EMAIL_SECTION further
        // down uses the generic config_type_email.
        configTypeMap.addBinding(DeviceConfigurationType.EMAIL_IMAP_ACCOUNT)
                .toInstance(R.string.config_type_imap);
        configTypeMap.addBinding(DeviceConfigurationType.EMAIL_POP_3_ACCOUNT)
                .toInstance(R.string.config_type_pop3);

        // eas
        configTypeMap.addBinding(DeviceConfigurationType.SAMSUNG_EAS_ACCOUNT)
                .toInstance(R.string.config_type_eas);
        configTypeMap.addBinding(DeviceConfigurationType.EMAIL_GMAIL_ACCOUNT)
                .toInstance(R.string.config_type_gmail_exchange);

        // FEATURE_CONTROL_SECTION shares config_type_dfc with
        // ANDROID_WORK_FEATURE_CONTROL_SECTION, bound in the Android work group below.
        configTypeMap.addBinding(DeviceConfigurationType.FEATURE_CONTROL_SECTION)
                .toInstance(R.string.config_type_dfc);
        configTypeMap.addBinding(DeviceConfigurationType.FIREWALL_SECTION)
                .toInstance(R.string.config_type_firewall);
        configTypeMap.addBinding(DeviceConfigurationType.HOTSPOT)
                .toInstance(R.string.config_type_wifi_hotspot);
        configTypeMap.addBinding(DeviceConfigurationType.FILE_ENCRYPTION_SECTION)
                .toInstance(R.string.config_type_encryption);
        configTypeMap.addBinding(DeviceConfigurationType.INTEGRITY_SERVICE_SECTION)
                .toInstance(R.string.config_type_integrity_service);
        configTypeMap.addBinding(DeviceConfigurationType.REMOTE_CONTROL_SECTION)
                .toInstance(R.string.config_type_remote_control);
        configTypeMap.addBinding(DeviceConfigurationType.TIME_SYNC_SECTION)
                .toInstance(R.string.config_type_time_sync);

        // Every VPN connection variant maps to a distinct resource; the bare VPN_SECTION further
        // down uses the generic config_type_vpn instead.
        configTypeMap.addBinding(DeviceConfigurationType.CISCO_ANY_CONNECT_CONNECTION)
                .toInstance(R.string.config_type_vpn_cisco);
        configTypeMap.addBinding(DeviceConfigurationType.ENTERPRISE_PREMIUM_CONNECTION)
                .toInstance(R.string.config_type_vpn_enterprise_premium);
        configTypeMap.addBinding(DeviceConfigurationType.IP_SEC_CONNECTION)
                .toInstance(R.string.config_type_vpn_ipsec);
        configTypeMap.addBinding(DeviceConfigurationType.IP_SEC_HYBRID_RSA_CONNECTION)
                .toInstance(R.string.config_type_vpn_ipsec_hybrid_rsa);
        configTypeMap.addBinding(DeviceConfigurationType.IP_SEC_XAUTH_PSK_CONNECTION)
                .toInstance(R.string.config_type_vpn_ipsec_xauth_psk);
        configTypeMap.addBinding(DeviceConfigurationType.IP_SEC_XAUTH_RSA_CONNECTION)
                .toInstance(R.string.config_type_vpn_ipsec_xauth_rsa);
        configTypeMap.addBinding(DeviceConfigurationType.L_2_TP_CONNECTION)
                .toInstance(R.string.config_type_vpn_l2tp);
        configTypeMap.addBinding(DeviceConfigurationType.PPTP_CONNECTION)
                .toInstance(R.string.config_type_vpn_pptp);
        configTypeMap.addBinding(DeviceConfigurationType.IKEV2_SEC_RSA_CONNECTION)
                .toInstance(R.string.config_type_vpn_ikev2_ipsec_rsa);
        configTypeMap.addBinding(DeviceConfigurationType.IKEV2_SEC_PSK_CONNECTION)
                .toInstance(R.string.config_type_vpn_ikev2_ipsec_psk);
        configTypeMap.addBinding(DeviceConfigurationType.IKEV2_SEC_MSCHAPV2_CONNECTION)
                .toInstance(R.string.config_type_vpn_ikev2_ipsec_mschapv2);
        configTypeMap.addBinding(DeviceConfigurationType.JUNIPER_SSL_CONNECTION)
                .toInstance(R.string.config_type_vpn_pulse_secure);
        configTypeMap.addBinding(DeviceConfigurationType.NET_MOTION_CONNECTION)
                .toInstance(R.string.config_type_vpn_netmotion);
        configTypeMap.addBinding(DeviceConfigurationType.F_5_SSL_CONNECTION)
                .toInstance(R.string.config_type_vpn_f5);

        // VPN_SECTION and EMAIL_SECTION are the general section types and resolve to the plain
        // config_type_vpn and config_type_email resources.
        configTypeMap.addBinding(DeviceConfigurationType.VPN_SECTION)
                .toInstance(R.string.config_type_vpn);
        configTypeMap.addBinding(DeviceConfigurationType.EMAIL_SECTION)
                .toInstance(R.string.config_type_email);

        // Android For Work
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_BROWSER_SECTION)
                .toInstance(R.string.config_type_browser);
        // Same resource as FEATURE_CONTROL_SECTION, so work and non-work feature control sections
        // resolve to identical text.
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_FEATURE_CONTROL_SECTION)
                .toInstance(R.string.config_type_dfc);

        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_GLOBAL_HTTP_PROXY_SECTION)
                .toInstance(R.string.config_type_afw_global_proxy);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_CHROME_WEB_PROXY_SECTION)
                .toInstance(R.string.config_type_afw_chrome_proxy);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_CHROME_WEB_FILTER_POLICY_SECTION)
                .toInstance(R.string.config_type_afw_chrome_webfilter);
        // Second of three keys bound to config_type_lockdown.
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_LOCKDOWN_SECTION)
                .toInstance(R.string.config_type_lockdown);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_PROFILE_COMPLIANCE_SECTION)
                .toInstance(R.string.config_type_work_profile_compliance);
        configTypeMap.addBinding(DeviceConfigurationType.FACTORY_RESET_PROTECTION_SECTION)
                .toInstance(R.string.config_type_afw_factory_reset_protection);

        // These four entries take resources outside the config_type_* naming
        // (application_settings_scl and three *_payload_title ids), so renaming those resources
        // affects this map as well.
        configTypeMap.addBinding(DeviceConfigurationType.APPLICATION_SETTINGS_SECTION)
                .toInstance(R.string.application_settings_scl);
        configTypeMap.addBinding(DeviceConfigurationType.SETTINGS_MANAGER_SETTINGS_SECTION)
                .toInstance(R.string.settings_manager_payload_title);
        configTypeMap.addBinding(DeviceConfigurationType.SECURE_BROWSER_APP_SETTINGS_SECTION)
                .toInstance(R.string.secure_browser_payload_title);
        configTypeMap.addBinding(DeviceConfigurationType.MANAGED_GOOGLE_PLAY_SECTION)
                .toInstance(R.string.managed_play_store_payload_title);

        configTypeMap.addBinding(DeviceConfigurationType.SYSTEM_UPDATE_POLICY_SECTION)
                .toInstance(R.string.config_type_systemupdatepolicy);

        configTypeMap.addBinding(DeviceConfigurationType.PERSONAL_PLAY_POLICY_SECTION)
                .toInstance(R.string.config_type_afw_personal_play_policy);

        configTypeMap.addBinding(DeviceConfigurationType.WALLPAPER_SECTION)
                .toInstance(R.string.config_type_wallpaper);

        //OEM Config
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_OEM_CONFIG_HONEYWELL_SECTION)
                .toInstance(R.string.config_type_oem_config_honeywell);
        // Each OEM config section has its own resource, one per device maker, with no sharing
        // between them.
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_OEM_CONFIG_ZEBRA_SECTION)
                .toInstance(R.string.config_type_oem_config_zebra);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_OEM_CONFIG_PANASONIC_SECTION)
                .toInstance(R.string.config_type_oem_config_panasonic);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_OEM_CONFIG_SAMSUNG_KNOX_SECTION)
                .toInstance(R.string.config_type_oem_config_samsung_knox);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_OEM_CONFIG_DATALOGIC_SECTION)
                .toInstance(R.string.config_type_oem_config_datalogic);

        configTypeMap.addBinding(DeviceConfigurationType.DEVICE_INACTIVITY_SECTION)
                .toInstance(R.string.config_type_device_inactivity);
        // SINGLE_SIGN_ON_SECTION and ANDROID_WORK_SINGLE_SIGN_ON_SECTION share
        // config_type_single_sign_on; the vendor-specific sign-on sections below have separate
        // resources.
        configTypeMap.addBinding(DeviceConfigurationType.SINGLE_SIGN_ON_SECTION)
                .toInstance(R.string.config_type_single_sign_on);
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORK_SINGLE_SIGN_ON_SECTION)
                .toInstance(R.string.config_type_single_sign_on);
        configTypeMap.addBinding(DeviceConfigurationType.SOTI_VPN_SECTION)
                .toInstance(R.string.config_type_soti_vpn);
        configTypeMap.addBinding(DeviceConfigurationType.MICROSOFT_SSO_SECTION)
                .toInstance(R.string.config_type_microsoft_sso);
        configTypeMap.addBinding(DeviceConfigurationType.ZENVOVO_SSO_SECTION)
                .toInstance(R.string.config_type_zenvovo_sso);
        // Third key mapped to config_type_lockdown, alongside LOCKDOWN_SECTION and
        // ANDROID_WORK_LOCKDOWN_SECTION.
        configTypeMap.addBinding(DeviceConfigurationType.ANDROID_WORKMANAGED_LOCKDOWNSECTION)
                .toInstance(R.string.config_type_lockdown);

    }

    /**
     * Builds two separate maps over DevicePackageStatus: the one under
     * DevicePackageStatusExplanationMap gives a per-cause resource, the one under
     * DevicePackageStatusMap collapses every failure into one resource. Both list the same 23
     * statuses, so a status found in one map is found in the other; adding a status to only one
     * leaves the other returning null for it.
     */
    private void bindPackageStatusMappings() {
        // The annotation class is the only thing separating this map from the second one below;
        // without it both newMapBinder calls would feed one map and the repeated keys would
        // collide at injector creation.
        MapBinder<DevicePackageStatus, Integer> packageErrorMap =
                MapBinder.newMapBinder(binder(), DevicePackageStatus.class, Integer.class, DevicePackageStatusExplanationMap.class);

        // Several causes collapse to one resource: ANOTHER_VERSION_ALREADY_INSTALLED,
        // DUPLICATED_PACKAGE and LOWER_VERSION all yield device_package_status_antoher_version.
        packageErrorMap.addBinding(DevicePackageStatus.ANOTHER_VERSION_ALREADY_INSTALLED)
                .toInstance(R.string.device_package_status_antoher_version);
        packageErrorMap.addBinding(DevicePackageStatus.CIRCULAR_DEPENDENCY)
                .toInstance(R.string.device_package_status_circular_dependency);
        packageErrorMap.addBinding(DevicePackageStatus.NOT_SUPPORTED)
                .toInstance(R.string.device_package_status_not_supported);
        packageErrorMap.addBinding(DevicePackageStatus.PRESCRIPT_ABORT)
                .toInstance(R.string.device_package_status_prescript_abort);
        packageErrorMap.addBinding(DevicePackageStatus.MISSING_DEPENDENCY)
                .toInstance(R.string.device_package_status_missing_dependency);
        packageErrorMap.addBinding(DevicePackageStatus.USER_ABORTED)
                .toInstance(R.string.device_package_status_user_abort);
        packageErrorMap.addBinding(DevicePackageStatus.INVALID_PACKAGE)
                .toInstance(R.string.device_package_status_invalid_package);
        packageErrorMap.addBinding(DevicePackageStatus.INCOMPATIBLE_PLATFORM)
                .toInstance(R.string.device_package_status_invalid_platform);
        packageErrorMap.addBinding(DevicePackageStatus.INSUFFICIENT_FREE_SPACE)
                .toInstance(R.string.device_package_status_insufficient_space);
        packageErrorMap.addBinding(DevicePackageStatus.DUPLICATED_PACKAGE)
                .toInstance(R.string.device_package_status_antoher_version);
        // Example: LOWER_VERSION yields device_package_status_antoher_version here and
        // device_package_status_failed from the DevicePackageStatusMap map.
        packageErrorMap.addBinding(DevicePackageStatus.LOWER_VERSION)
                .toInstance(R.string.device_package_status_antoher_version);
        // FILE_IO, CREATE_FILE and PACKAGE_FILE_NOT_FOUND share device_package_status_file_io.
        packageErrorMap.addBinding(DevicePackageStatus.FILE_IO)
                .toInstance(R.string.device_package_status_file_io);
        packageErrorMap.addBinding(DevicePackageStatus.CREATE_FILE)
                .toInstance(R.string.device_package_status_file_io);
        packageErrorMap.addBinding(DevicePackageStatus.PACKAGE_FILE_NOT_FOUND)
                .toInstance(R.string.device_package_status_file_io);
        packageErrorMap.addBinding(DevicePackageStatus.COMMUNICATION_ERROR)
                .toInstance(R.string.device_package_status_communication_error);
        // Statuses without a specific cause still get an entry, bound to
        // device_package_status_empty_string, so the lookup returns a resource id rather than
        // null; this covers FAILED_TO_INSTALL and six of the seven non-failure states,
        // FORCE_INSTALL excepted.
        packageErrorMap.addBinding(DevicePackageStatus.FAILED_TO_INSTALL)
                .toInstance(R.string.device_package_status_empty_string);
        packageErrorMap.addBinding(DevicePackageStatus.INSTALLED)
                .toInstance(R.string.device_package_status_empty_string);
        packageErrorMap.addBinding(DevicePackageStatus.PENDING_INSTALL)
                .toInstance(R.string.device_package_status_empty_string);
        // FORCE_INSTALL is the only non-failure status with its own resource in this map; in the
        // second map it resolves the same as PENDING_INSTALL.
        packageErrorMap.addBinding(DevicePackageStatus.FORCE_INSTALL)
                .toInstance(R.string.device_package_status_forced);
        packageErrorMap.addBinding(DevicePackageStatus.DOWNLOADED)
                .toInstance(R.string.device_package_status_empty_string);
        packageErrorMap.addBinding(DevicePackageStatus.UNINSTALLED)
                .toInstance(R.string.device_package_status_empty_string);
        packageErrorMap.addBinding(DevicePackageStatus.PENDING_UNINSTALL)
                .toInstance(R.string.device_package_status_empty_string);
        packageErrorMap.addBinding(DevicePackageStatus.DEPLOYMENT_STOPPED)
                .toInstance(R.string.device_package_status_empty_string);

        // Reassigning the local variable starts a second, independent map with the same key and
        // value types but bound under DevicePackageStatusMap; the bindings already added to the
        // first map stay registered and are unaffected.
        packageErrorMap = MapBinder.newMapBinder(binder(), DevicePackageStatus.class, Integer.class, DevicePackageStatusMap.class);

        // All 16 failure causes, from ANOTHER_VERSION_ALREADY_INSTALLED through FAILED_TO_INSTALL,
        // map to the single device_package_status_failed resource; the specific reason is
        // available only from the DevicePackageStatusExplanationMap map.
        packageErrorMap.addBinding(DevicePackageStatus.ANOTHER_VERSION_ALREADY_INSTALLED)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.CIRCULAR_DEPENDENCY)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.NOT_SUPPORTED)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.PRESCRIPT_ABORT)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.MISSING_DEPENDENCY)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.USER_ABORTED)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.INVALID_PACKAGE)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.INCOMPATIBLE_PLATFORM)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.INSUFFICIENT_FREE_SPACE)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.DUPLICATED_PACKAGE)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.LOWER_VERSION)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.FILE_IO)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.CREATE_FILE)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.PACKAGE_FILE_NOT_FOUND)
                .toInstance(R.string.device_package_status_failed);
        packageErrorMap.addBinding(DevicePackageStatus.COMMUNICATION_ERROR)
                .toInstance(R.string.device_package_status_failed);
        // FAILED_TO_INSTALL has the empty_string entry in the first map, so its two lookups give
        // device_package_status_failed and device_package_status_empty_string.
        packageErrorMap.addBinding(DevicePackageStatus.FAILED_TO_INSTALL)
                .toInstance(R.string.device_package_status_failed);

        // Non-failure states reuse existing resources: INSTALLED, PENDING_INSTALL and
        // PENDING_UNINSTALL take profile_status_* ids and UNINSTALLED takes
        // device_payload_status_uninstalled, matching the payload status map.
        packageErrorMap.addBinding(DevicePackageStatus.INSTALLED)
                .toInstance(R.string.profile_status_installed);

        packageErrorMap.addBinding(DevicePackageStatus.PENDING_INSTALL)
                .toInstance(R.string.profile_status_install_pending);
        // FORCE_INSTALL resolves to install pending here; only the first map's
        // device_package_status_forced tells it apart from PENDING_INSTALL.
        packageErrorMap.addBinding(DevicePackageStatus.FORCE_INSTALL)
                .toInstance(R.string.profile_status_install_pending);


        // DOWNLOADED and DEPLOYMENT_STOPPED use package-specific resources with no counterpart in
        // the payload status map.
        packageErrorMap.addBinding(DevicePackageStatus.DOWNLOADED)
                .toInstance(R.string.device_package_status_downloaded);

        packageErrorMap.addBinding(DevicePackageStatus.UNINSTALLED)
                .toInstance(R.string.device_payload_status_uninstalled);

        packageErrorMap.addBinding(DevicePackageStatus.PENDING_UNINSTALL)
                .toInstance(R.string.profile_status_removal_pending);

        packageErrorMap.addBinding(DevicePackageStatus.DEPLOYMENT_STOPPED)
                .toInstance(R.string.device_package_status_deployment_stopped);
    }

    @Override
    protected void configure() {
        // Each of the three map methods registers its own map bindings; Guice resolves bindings
        // only after configure returns, so the order of these calls does not matter.
        bindConfigTypeMappings();
        bindPayloadStatusMappings();
        bindPackageStatusMappings();

        // Each of these three classes gets one instance per injector, shared by every injection
        // point; Guice creates it lazily in development stage and eagerly in production stage.
        bind(ProfileStatusStore.class).in(Singleton.class);
        bind(ProfileDetailsManager.class).in(Singleton.class);
        bind(ProfileConfigStore.class).in(Singleton.class);
    }
}
