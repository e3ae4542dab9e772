package ixbelio;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of decoding a DPC token: the list mode and its package names.
 */
public class PackagePolicyList {

    /**
     * UNSPECIFIED marks a token with no packages and no list policy, which is what a clear writes.
     */
    public enum Mode {
        UNSPECIFIED,
        ALLOW,
        BLOCK
    }

    private final List<String> packages = new ArrayList<>();
    private final Mode mode;

    public PackagePolicyList(Mode mode) {
        this.mode = mode;
    }

    public void addPackage(final String resolvedPackageId) {
        this.packages.add(resolvedPackageId);
    }

    /**
     * Returns the live list, so callers see later additions and can change it.
     */
    public List<String> getPackages() {
        return this.packages;
    }

    public Mode getMode() {
        return this.mode;
    }
}
