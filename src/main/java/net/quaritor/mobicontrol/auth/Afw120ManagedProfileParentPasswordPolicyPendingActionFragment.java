package net.quaritor.mobicontrol.auth;

/**
 * The device (parent profile) password pending action of a work profile from Android 12 on, where
 * the policy is a password complexity: the parent profile's password screen, as from Android 7 on.
 */
public class Afw120ManagedProfileParentPasswordPolicyPendingActionFragment extends Afw70ManagedProfileParentPasswordPolicyPendingActionFragment {
}
