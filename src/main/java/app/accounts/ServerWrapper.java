/*
 * Wraps a parsed address and exposes it either as-is or as text through its toString form.
 */
package app.accounts;

import app.codec.UriParts;

public class ServerWrapper {

  private final UriParts address;

  public ServerWrapper(UriParts address) {
    this.address = address;
  }

  public UriParts getAddress() {
    return this.address;
  }

  public String getAddressText() {
    return this.address.toString();
  }
}
