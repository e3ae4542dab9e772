package imageloading;

import com.bumptech.glide.h_2;

/**
 * equals also requires this subclass. hashCode delegates, so equal objects keep equal hashes.
 */
public final class ImageRequestBuilder<TranscodeType> extends h_2<ImageRequestBuilder<TranscodeType>, TranscodeType> {
  @Override
  public boolean equals(Object object) {
    return object instanceof ImageRequestBuilder && super.equals(object);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
