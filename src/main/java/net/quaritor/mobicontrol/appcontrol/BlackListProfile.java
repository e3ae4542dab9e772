package net.quaritor.mobicontrol.appcontrol;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One named manual blacklist: the components (packages or activities) it blocks, those it allows
 * although their package is blocked, and how it is enforced.
 */
public final class BlackListProfile {

    private final String name;
    private final Set<String> blockedComponents = new LinkedHashSet<>();
    private final Set<String> allowedComponents = new LinkedHashSet<>();
    private boolean enabled = true;
    private boolean forcePolling;
    private boolean samsungPackageDisabling;

    private BlackListProfile(final String name) {
        this.name = name;
    }

    /**
     * @return a new, enabled profile with nothing blocked or allowed
     */
    public static BlackListProfile create(final String name) {
        return new BlackListProfile(name);
    }

    public String name() {
        return name;
    }

    public Set<String> getBlockedComponents() {
        return blockedComponents;
    }

    public Set<String> getAllowedComponents() {
        return allowedComponents;
    }

    public BlackListProfile addBlockedComponent(final String component) {
        blockedComponents.add(component);
        return this;
    }

    public BlackListProfile addBlockedComponents(final Set<String> components) {
        blockedComponents.addAll(components);
        return this;
    }

    public BlackListProfile removeBlockedComponent(final String component) {
        blockedComponents.remove(component);
        return this;
    }

    public BlackListProfile addAllowedComponent(final String component) {
        allowedComponents.add(component);
        return this;
    }

    public BlackListProfile addAllowedComponents(final Set<String> components) {
        allowedComponents.addAll(components);
        return this;
    }

    public BlackListProfile removeAllowedComponent(final String component) {
        allowedComponents.remove(component);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForcePolling() {
        return forcePolling;
    }

    public void setForcePolling(final boolean forcePolling) {
        this.forcePolling = forcePolling;
    }

    public boolean isSamsungPackageDisabling() {
        return samsungPackageDisabling;
    }

    public void setSamsungPackageDisabling(final boolean samsungPackageDisabling) {
        this.samsungPackageDisabling = samsungPackageDisabling;
    }

    @Override
    public String toString() {
        return "BlackListProfile{name=" + name + ", enabled=" + enabled + ", forcePolling=" + forcePolling
                + ", samsungPackageDisabling=" + samsungPackageDisabling + ", blocked=" + blockedComponents
                + ", allowed=" + allowedComponents + '}';
    }
}
