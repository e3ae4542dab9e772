/*
 * Fills an XML template with this app's id and the package signature for that id.
 */
package app.zebra;

import javax.inject.Inject;

import app.agent.QualifierAnnotation;

import app.signature.PackageSignatureProvider;

public class ZebraXmlFormat {

    private final String appId;
    private final PackageSignatureProvider signatureProvider;

    @Inject
    public ZebraXmlFormat(@QualifierAnnotation String appId, PackageSignatureProvider signatureProvider) {
        this.appId = appId;
        this.signatureProvider = signatureProvider;
    }

    public String formatWithSignature(String parm) {
        // The first placeholder gets the app id and the second the signature; a template without
        // placeholders comes back unchanged, since String.format ignores extra arguments.
        Object[] params = {this.appId, this.signatureProvider.getSignature(this.appId)};
        return String.format(parm, params);
    }
}
