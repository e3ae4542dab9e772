/*
 * Adapts an Android Display to DisplayInfo, forwarding each call and translating the pixel format
 * into bits per pixel.
 */
package app.screen;

import android.graphics.PixelFormat;
import android.view.Display;

public class DisplayInfoAdapter implements DisplayInfo {
  private final Display display;

  public DisplayInfoAdapter(Display display) {
    this.display = display;
  }

  @Override
  public int getDisplayId() {
    return display.getDisplayId();
  }

  @Override
  public int getBitsPerPixel() {
    // RGBA_8888 and pixel format code 5 are 32-bit formats, RGB_565 is a 16-bit format
    switch (display.getPixelFormat()) {
      case PixelFormat.RGBA_8888:
      case 5:
        return 32;
      case PixelFormat.RGB_565:
        return 16;
      default:
        // Any pixel format not listed yields -1 rather than a guessed depth, so callers should
        // treat a negative value as unknown.
        return -1;
    }
  }

  @Override
  public int getRotation() {
    return display.getRotation();
  }

  @Override
  public int getHeight() {
    return display.getHeight();
  }

  @Override
  public int getWidth() {
    return display.getWidth();
  }
}
