/*
 * Abstract Guice module that adds password-policy bindings after the base module's own: the
 * storage class, a shared flags BitSet and the policy manager. It also maps all three password
 * pending actions to one fragment. Each binding step is a protected method, so a subclass can
 * replace any one of them.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import java.util.BitSet;

import app.pending.PendingActionType;

public abstract class AfwCertifiedBaseAuthModule extends BaseAuthModule {

    @Override
    protected void configure() {
        super.configure();

        bindStorage();
        bindStorageFlags();
        bindPolicyManager();
    }

    @Override
    protected void bindPendingActions() {
        // Policy, expiring and expired actions all use the same fragment, which opens the system
        // set-new-password screen.
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_POLICY).to(AfwCertifiedPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRING).to(AfwCertifiedPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRED).to(AfwCertifiedPasswordPolicyPendingActionFragment.class);
    }

    protected void bindPolicyManager() {
        bind(PasswordPolicyManager.class).to(AfwCertifiedPasswordPolicyManager.class).in(Singleton.class);
    }

    protected void bindStorage() {
        bind(BasePasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class);
    }

    protected void bindStorageFlags() {
        // toInstance binds a single BitSet that starts empty. Every @PasswordPolicyFlags injection
        // gets that same object and sees changes made through the others.
        bind(BitSet.class).annotatedWith(PasswordPolicyFlags.class).toInstance(new BitSet());
    }
}
