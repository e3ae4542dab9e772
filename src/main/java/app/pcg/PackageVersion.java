/*
 * Known format versions, each with the byte length of its format header. fromVersion maps the
 * file's first byte to a constant or to null, and readFormat rejects null as an invalid package.
 */
package app.pcg;

import org.jetbrains.annotations.Nullable;

/**
 * PCG file versions
 */
public enum PackageVersion {
    /**
     * The V1 header is a version byte, a flag byte and two unsigned shorts, 1+1+2+2 = 6 bytes. V2
     * uses two ints, 1+1+4+4 = 10 bytes.
     */
    V1(0x01, 6),
    V2(0x02, 10);

    public static final Companion Companion = new Companion();
    private final int version;
    private final int size;

    PackageVersion(int version, int size) {
        this.version = version;
        this.size = size;
    }

    @Nullable
    public static PackageVersion fromVersion(int version) {
        return Companion.fromVersion2(version);
    }

    public final int getSize() {
        return this.size;
    }

    public final int getVersion() {
        return this.version;
    }

    public static final class Companion {
        @Nullable
        public final PackageVersion fromVersion2(int version) {
            for (PackageVersion packageVersion : PackageVersion.values()) {
                if (packageVersion.getVersion() == version) {
                    return packageVersion;
                }
            }
            return null;
        }

        private Companion() {
        }
    }
}
