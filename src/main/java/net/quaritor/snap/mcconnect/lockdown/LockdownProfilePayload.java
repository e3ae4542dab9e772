/*
 * Bundles one SnapAppDetails, a home screen id and optional WebViewSettings, with Gson keys for
 * JSON and a Parcelable form for passing between Android components. writeToParcel writes the
 * details inline, then the id, then a 0 or 1 presence flag, followed by the settings only when
 * they are present. LockdownProfilePayloadCreator reads the same sequence back. Instances are
 * immutable, and copy and copy$default build new ones through the constructor's null checks.
 */
package net.quaritor.snap.mcconnect.lockdown;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable pairing one SnapAppDetails and a home screen id with optional WebViewSettings.
 * snapAppDetails and activeHomeScreenId go through Intrinsics.checkNotNullParameter; webViewSettings may be null.
 */
public final class LockdownProfilePayload implements Parcelable {
    /**
     * "snapAppDetails"
     */
    @SerializedName("snapAppDetails")
    private final SnapAppDetails snapAppDetails;

    /**
     * "activeHomeScreenId"
     */
    @SerializedName("activeHomeScreenId")
    private final String activeHomeScreenId;

    /**
     * When this is null, hashCode uses 0 for it and writeToParcel writes a 0 flag with nothing
     * after it.
     */
    @SerializedName("webViewSettings")
    private final WebViewSettings webViewSettings;

    public final SnapAppDetails getSnapAppDetails() {
        return snapAppDetails;
    }

    public final String getActiveHomeScreenId() {
        return activeHomeScreenId;
    }

    public final WebViewSettings getWebViewSettings() {
        return webViewSettings;
    }

    public final LockdownProfilePayload copy(SnapAppDetails snapAppDetails, String activeHomeScreenId, WebViewSettings webViewSettings) {
        Intrinsics.checkNotNullParameter(snapAppDetails, "snapAppDetails");
        Intrinsics.checkNotNullParameter(activeHomeScreenId, "activeHomeScreenId");

        return new LockdownProfilePayload(snapAppDetails, activeHomeScreenId, webViewSettings);
    }

    /**
     * "activeHomeScreenId"
     */
    public final String getHomeScreenId() {
        return activeHomeScreenId;
    }

    /**
     * "snapAppDetails"
     */
    public final SnapAppDetails getAppDetails() {
        return snapAppDetails;
    }

    /**
     * getViewSettings, getAppDetails and getHomeScreenId return the same fields as
     * getWebViewSettings, getSnapAppDetails and getActiveHomeScreenId.
     */
    public final WebViewSettings getViewSettings() {
        return webViewSettings;
    }

    public LockdownProfilePayload(SnapAppDetails snapAppDetails, String activeHomeScreenId, WebViewSettings webViewSettings) {
        Intrinsics.checkNotNullParameter(snapAppDetails, "snapAppDetails");
        Intrinsics.checkNotNullParameter(activeHomeScreenId, "activeHomeScreenId");

        this.snapAppDetails = snapAppDetails;
        this.activeHomeScreenId = activeHomeScreenId;
        this.webViewSettings = webViewSettings;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof LockdownProfilePayload)) {
            return false;
        } else {
            LockdownProfilePayload other = (LockdownProfilePayload) o;
            if (!Intrinsics.areEqual(snapAppDetails, other.snapAppDetails)) {
                return false;
            } else if (!Intrinsics.areEqual(activeHomeScreenId, other.activeHomeScreenId)) {
                return false;
            } else {
                // Delegates to SnapAppDetails.equals and to the settings' equals; two null
                // settings compare equal.
                return Intrinsics.areEqual(webViewSettings, other.webViewSettings);
            }
        }
    }

    @Override
    public int hashCode() {
        // Example: with null settings the result is (details hash*31 + id hash)*31 + 0, a 31-based
        // polynomial over the three fields.
        int result = snapAppDetails.hashCode();
        result = (result * 31 + activeHomeScreenId.hashCode()) * 31;
        WebViewSettings settings = webViewSettings;
        int settingsHash;
        if (settings == null) {
            settingsHash = 0;
        } else {
            settingsHash = settings.hashCode();
        }

        return result + settingsHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LockdownProfilePayload(snapAppDetails=");
        builder.append(snapAppDetails).append(", ");
        builder.append("activeHomeScreenId=");
        builder.append(activeHomeScreenId).append(", ");
        builder.append("webViewSettings=");
        builder.append(webViewSettings);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");

        // The details are written inline with no flag or length in front, so the reader must call
        // SnapAppDetails.CREATOR at exactly this position.
        snapAppDetails.writeToParcel(dest, flags);
        dest.writeString(activeHomeScreenId);
        // The int flag tells the reader whether settings data follows, so it must be written
        // before the settings.
        if (webViewSettings == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            webViewSettings.writeToParcel(dest, flags);
        }
    }

    /**
     * Bits 1, 2 and 4 keep payload's current details, id and settings in place of the arguments.
     * For example, mask 2 keeps the id and takes the details and settings from the arguments. The
     * last argument is not read.
     */
    public static final LockdownProfilePayload copy$default(LockdownProfilePayload payload, SnapAppDetails snapAppDetails, String activeHomeScreenId, WebViewSettings webViewSettings, int mask, Object unused) {
        if ((mask & 1) != 0) {
            snapAppDetails = payload.snapAppDetails;
        }

        if ((mask & 2) != 0) {
            activeHomeScreenId = payload.activeHomeScreenId;
        }

        if ((mask & 4) != 0) {
            webViewSettings = payload.webViewSettings;
        }

        return payload.copy(snapAppDetails, activeHomeScreenId, webViewSettings);
    }

    public static final class LockdownProfilePayloadCreator implements Parcelable.Creator<LockdownProfilePayload> {
        @Override
        public final LockdownProfilePayload createFromParcel(Parcel parcel) {
            WebViewSettings settings = null;
            Intrinsics.checkNotNullParameter(parcel, "parcel");

            // Values are read in writeToParcel's order. A null id read here, or a null among the
            // details' required strings, throws in a constructor.
            SnapAppDetails details = SnapAppDetails.CREATOR.createFromParcel(parcel);
            String activeHomeScreenId = parcel.readString();
            if (parcel.readInt() != 0) {
                settings = WebViewSettings.CREATOR.createFromParcel(parcel);
            }

            return new LockdownProfilePayload(details, activeHomeScreenId, settings);
        }

        @Override
        public final LockdownProfilePayload[] newArray(int size) {
            return new LockdownProfilePayload[size];
        }
    }

    /**
     * Static CREATOR field that the Android framework looks up to unparcel this type.
     */
    public static final Parcelable.Creator<LockdownProfilePayload> CREATOR = new LockdownProfilePayloadCreator();
}
