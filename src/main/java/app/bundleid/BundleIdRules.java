package app.bundleid;

import java.util.Locale;

/**
 * The bundle id of an agent package: the product's package prefix (its first three segments) that
 * every variant of the agent shares, such as "net.quaritor.mobicontrol" for
 * "net.quaritor.mobicontrol.enterprise".
 */
public final class BundleIdRules {
    private static final int BUNDLE_ID_SEGMENTS = 3;

    private BundleIdRules() {
    }

    public static final class Normalizer {
        public static final Normalizer INSTANCE = new Normalizer();

        private Normalizer() {
        }

        /** Lower case, cut after the third segment; a shorter name stays whole. */
        public String normalize(String packageName) {
            final String lower = packageName.toLowerCase(Locale.ROOT);
            int end = -1;
            for (int i = 0; i < BUNDLE_ID_SEGMENTS; i++) {
                end = lower.indexOf('.', end + 1);
                if (end < 0) {
                    return lower;
                }
            }
            return lower.substring(0, end);
        }
    }
}
