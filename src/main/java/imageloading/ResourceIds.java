package imageloading;

/**
 * The field is neither final nor a compile-time constant, so code reads its current value and may
 * reassign it.
 */
public final class ResourceIds {

    // Android resource id
    public static int RESOURCE_ID = 2131362210;
}
