/*
 * Four priority levels declared from IMMEDIATE down to LOW, so ordinals rise as urgency falls.
 */
package imageloading;

public enum Priority {

  IMMEDIATE,

  HIGH,
  NORMAL,
  LOW
}
