/*
 * Supplies a Glide transformation that returns the resource it is given, unchanged, and adds
 * nothing to the disk cache key.
 */
package cache.value;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements Transformation<T> {
    private static final Transformation<?> IDENTITY = new IdentityTransformation<>();

    private IdentityTransformation() {
    }

    @Override
    public void updateDiskCacheKey(final MessageDigest messageDigest) {
        // do nothing
    }

    @Override
    public Resource<T> transform(final Context context, final Resource<T> resource, final int width, final int height) {
        return resource;
    }

    /**
     * One shared instance serves every type parameter through an unchecked cast; transform never
     * looks inside the resource.
     */
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation) IDENTITY;
    }
}
