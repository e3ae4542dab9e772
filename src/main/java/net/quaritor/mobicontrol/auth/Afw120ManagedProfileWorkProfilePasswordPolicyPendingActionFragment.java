package net.quaritor.mobicontrol.auth;

/**
 * The work profile password pending action from Android 12 on, where the policy is a password
 * complexity: the work profile's password screen, as from Android 7 on.
 */
public class Afw120ManagedProfileWorkProfilePasswordPolicyPendingActionFragment extends Afw70ManagedProfileWorkProfilePasswordPolicyPendingActionFragment {
}
