/*
 * Platforms a package header may name, each tied to the exact text that appears in the metadata.
 */
package app.pcg;

import com.google.common.base.Optional;

/**
 * Platform types.
 *
 */
public enum PackagePlatform {
    ANDROID("Android"),
    ALL("ALL");

    private final String pcgPlatformString;

    private PackagePlatform(String pcgPlatformString) {
        this.pcgPlatformString = pcgPlatformString;
    }

    public static Optional<PackagePlatform> forName(String platformString) {
        for (PackagePlatform platform : PackagePlatform.values()) {
            // The comparison is exact and case-sensitive. A null or unknown string matches nothing
            // and yields absent.
            if (platform.pcgPlatformString.equals(platformString)) {
                return Optional.of(platform);
            }
        }
        return Optional.absent();
    }

    public String getPcgPlatformString() {
        return pcgPlatformString;
    }
}
