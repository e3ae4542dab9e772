// Stand-in: the answer of the outside antivirus licence web service, which no registry serves;
// members are those the agent calls. See WebserviceClient: the stand-in service always refuses.
package net.quaritor.mobicontrol.webserviceclient;

public interface SsAntivirusResponse {

    /** The licence key granted, empty when the activation was refused. */
    String getLicense();

    /** Why the activation was refused, empty when it was granted. */
    String getErrorMessage();

    /** Seconds until the agent is to call the service again. */
    int getCallBackSeconds();

    /** Whether the refusal is because the service could not authenticate the device. */
    boolean deviceCannotBeAuthenticated();
}
