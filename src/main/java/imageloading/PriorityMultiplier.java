/*
 * Three priority levels, each holding a fixed float factor that getMultiplier returns, from 0.5
 * for LOW up to 1.5 for HIGH.
 */
package imageloading;

public enum PriorityMultiplier {

  LOW(0.5F),
  NORMAL(1F),
  HIGH(1.5F);

  private final float multiplier;

  PriorityMultiplier(float multiplier) {
    this.multiplier = multiplier;
  }

  public float getMultiplier() {
    return multiplier;
  }
}
