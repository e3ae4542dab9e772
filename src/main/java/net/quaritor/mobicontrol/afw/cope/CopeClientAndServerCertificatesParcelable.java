/*
 * Parcelable value that carries a client certificate string array, a server certificate string
 * array and a private key alias across a process boundary. Both arrays are copied on construction.
 * The parcel writes and reads the fields in one fixed order: client array, server array, alias.
 */
package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries client certificates, server certificates and the chosen private key alias.
 */
public class CopeClientAndServerCertificatesParcelable implements Parcelable {
    private final String[] clientCertificates;
    private final String[] serverCertificates;
    private final String privateKeyAlias;

    /**
     * Used by Android to rebuild instances from a parcel; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Parcelable.Creator<CopeClientAndServerCertificatesParcelable> CREATOR =
            new Parcelable.Creator<CopeClientAndServerCertificatesParcelable>(){
                public CopeClientAndServerCertificatesParcelable createFromParcel(Parcel in){
                    return new CopeClientAndServerCertificatesParcelable(in);
                }
                public CopeClientAndServerCertificatesParcelable[] newArray(int size){
                    return new CopeClientAndServerCertificatesParcelable[size];
                }

            };

    public CopeClientAndServerCertificatesParcelable( final String[] clientCertificates, final String[] serverCertificates, final String privateKeyAlias) {
        // Both arrays must be non-null, since their length is read; copying keeps later changes to
        // the caller's arrays out of this object.
        this.clientCertificates = new String[clientCertificates.length];
        System.arraycopy(clientCertificates, 0, this.clientCertificates, 0, clientCertificates.length);

        this.serverCertificates = new String[serverCertificates.length];
        System.arraycopy(serverCertificates, 0, this.serverCertificates, 0, serverCertificates.length);

        this.privateKeyAlias = privateKeyAlias;
    }

    /*package*/ String[] getClientCertificates(){
        return clientCertificates;
    }

    /*package*/ String[] getServerCertificates(){
        return serverCertificates;
    }
    /*package*/ String getPrivateKeyAlias(){
        return privateKeyAlias;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below, which reads client, then server,
        // then alias.
        dest.writeStringArray(clientCertificates);
        dest.writeStringArray(serverCertificates);
        dest.writeString(privateKeyAlias);
    }
    /*package*/ CopeClientAndServerCertificatesParcelable(Parcel in) {
        // createStringArray builds new arrays from the parcel, so these fields are not shared with
        // the sender's arrays.
        clientCertificates = in.createStringArray();
        serverCertificates = in.createStringArray();
        privateKeyAlias = in.readString();
    }
}
