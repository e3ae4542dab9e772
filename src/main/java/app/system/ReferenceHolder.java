/*
 * Holds a strong reference to a Referent, keeping it reachable for as long as the holder is.
 */
package app.system;

import reference.Referent;

public class ReferenceHolder {

  @SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
  private Referent reference;

  public ReferenceHolder(Referent reference) {
this.reference = reference;
}
}
