/*
 * Read-only view of one display's id, pixel depth, rotation and size.
 */
package app.screen;

public interface DisplayInfo {
  int getDisplayId();

  int getBitsPerPixel();

  int getRotation();

  int getHeight();

  int getWidth();
}
