package net.quaritor.mobicontrol.auth;

/**
 * The password pending action of a fully managed device from Android 12 on, where the policy is a
 * password complexity: the device owner's password screen.
 */
public class Afw120ManagedDevicePasswordPolicyPendingActionFragment extends AfwCertifiedPasswordPolicyPendingActionFragment {
}
