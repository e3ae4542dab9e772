/*
 * Glide transition options type whose equals also requires the other object to be an
 * ImageRequestBuilder, while hashing is left to the parent.
 */
package imageloading;

import com.bumptech.glide.TransitionOptions;

public final class ImageRequestBuilder<TranscodeType> extends TransitionOptions<ImageRequestBuilder<TranscodeType>, TranscodeType> {
  @Override
  public boolean equals(Object object) {
    return object instanceof ImageRequestBuilder && super.equals(object);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
