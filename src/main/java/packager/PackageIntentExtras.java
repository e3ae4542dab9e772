package packager;

public final class PackageIntentExtras {
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_IS_REPLACING = "isReplacing";

    /**
     * ExtrasHolder has a private constructor, so this is its only instance.
     */
    public static final ExtrasHolder INSTANCE = new ExtrasHolder();

    public static final class ExtrasHolder {
        private ExtrasHolder() {
        }
    }
}
