/*
 * DisplayInfo whose height and width come from Display.getRealSize, the full physical size, while
 * the other values stay with the base adapter.
 */
package app.screen;

import android.graphics.Point;
import android.view.Display;

public final class RealSizeDisplayInfo extends DisplayInfoAdapter {
  /**
   * Kept here because the base class's display field is private.
   */
  private final Display display;

  public RealSizeDisplayInfo(Display display) {
    super(display);
    this.display = display;
  }

  public final Display getDisplay() {
    return display;
  }

  @Override
  public int getHeight() {
    Point realSize = new Point();
    display.getRealSize(realSize);
    return realSize.y;
  }

  @Override
  public int getWidth() {
    Point realSize = new Point();
    display.getRealSize(realSize);
    return realSize.x;
  }
}
