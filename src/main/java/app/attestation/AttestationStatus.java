/*
 * Lists attestation outcomes; each constant carries a legacy database key and a type name, both
 * fixed at declaration and read back unchanged through the two getters.
 */
package app.attestation;

public enum AttestationStatus {
  NO_RESULT("", ""),
  ATTESTATION_STATEMENT("data", "AttestationStatement"),
  INTERNAL_ERROR("internalError", "InternalError"),
  GOOGLE_API_ERROR("error", "GoogleApiError");

  private final String databaseKey;
  private final String type;

  AttestationStatus(String databaseKey, String type) {
    this.databaseKey = databaseKey;
    this.type = type;
  }

  public String getLegacyDatabaseKey() {
    return databaseKey;
  }

  public String getType() {
    return type;
  }
}
