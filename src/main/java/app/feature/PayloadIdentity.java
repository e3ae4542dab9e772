/*
 * Gives a payload's string id and its int type id.
 */
package app.feature;

public interface PayloadIdentity {

  String getPayloadId();

  int getPayloadTypeId();

}
