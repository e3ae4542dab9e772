/*
 * Callback receiving a signature verification status and an application name.
 */
package comm.messages;

public interface ActionCallback {

  void onStatus(SignatureVerificationException t);

  void onAppName(String appName);
}
