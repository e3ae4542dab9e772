/*
 * Holds the parameters of one antivirus request: a request type fixed at construction plus agent
 * version, device and installation identifiers, registration code and two tokens, each set through
 * its own setter. Any string field left unset stays null.
 */
package antivirus.services;

public class AntivirusRequest {
  private String agentVersion;
  private String secondaryToken;
  private String deviceId;
  private String regCode;
  private String installationId;
  private String primaryToken;
  /**
   * Read back through getRequestType; no range check is made, so any int passed to the constructor
   * is kept as given.
   */
  protected int type;

  public AntivirusRequest(int type) {
    this.type = type;
  }

  public String getAgentVersion() {
    return agentVersion;
  }

  public String getSecondaryToken() {
    return secondaryToken;
  }

  public String getPrimaryToken() {
    return primaryToken;
  }

  public int getRequestType() {
    return type;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getInstallationId() {
    return installationId;
  }

  public String getRegCode() {
    return regCode;
  }
  public void setAgentVersion(String agentVersion) {
    this.agentVersion = agentVersion;
  }

  public void setSecondaryToken(String secondaryToken) {
    this.secondaryToken = secondaryToken;
  }

  public void setPrimaryToken(String primaryToken) {
    this.primaryToken = primaryToken;
  }


  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setInstallationId(String installationId) {
    this.installationId = installationId;
  }

  public void setRegCode(String regCode) {
    this.regCode = regCode;
  }
}
