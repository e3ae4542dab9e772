package webp;

import com.drew.metadata.TagDescriptor;

/**
 * Descriptions of webp image properties.
 */
public class WebpDescriptor extends TagDescriptor<WebpDirectory> {

  /**
   * The descriptor keeps the directory it describes, passed up to the superclass.
   */
  public WebpDescriptor(WebpDirectory directory) {
    super(directory);
  }

  @Override
  public String getDescription(int tagType) {
    // No tag has its own text yet, so every tag type goes to the superclass's getDescription.
    switch (tagType) {
      default:
        return super.getDescription(tagType);
    }
  }

}
