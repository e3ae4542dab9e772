/*
 * Supplies the default display as a DisplayInfo, hiding how it is obtained.
 */
package app.screen;

public interface DisplayProvider {
  DisplayInfo getDefaultDisplay();
}
