package net.quaritor.snap.mcconnect.lockdown;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The kiosk browser's WebView settings as the Snap agent takes them: the eleven that the agent's
 * lockdown keeps (LockdownWebViewSettings, in its order), then five flags of the Snap agent's own
 * that the agent never sets (named nowhere here); the constructor's mask (Kotlin's default
 * arguments, bits 2048 to 32768) leaves those at their default, false.
 */
public final class WebViewSettings implements Parcelable {
    private final boolean saveFormData;
    private final boolean locationEnabled;
    private final int cacheMode;
    private final boolean jScriptEnabled;
    private final boolean needInitialFocus;
    private final boolean domStorageEnabled;
    private final boolean zoomEnabled;
    private final boolean builtInZoomEnabled;
    private final boolean wideViewEnabled;
    private final boolean jScriptNewWindowEnabled;
    private final boolean allowDownload;
    private final boolean[] snapFlags;

    public WebViewSettings(boolean saveFormData, boolean locationEnabled, int cacheMode, boolean jScriptEnabled,
                           boolean needInitialFocus, boolean domStorageEnabled, boolean zoomEnabled,
                           boolean builtInZoomEnabled, boolean wideViewEnabled, boolean jScriptNewWindowEnabled,
                           boolean allowDownload, boolean flag12, boolean flag13, boolean flag14, boolean flag15,
                           boolean flag16, int mask, DefaultConstructorMarker unused) {
        this.saveFormData = saveFormData;
        this.locationEnabled = locationEnabled;
        this.cacheMode = cacheMode;
        this.jScriptEnabled = jScriptEnabled;
        this.needInitialFocus = needInitialFocus;
        this.domStorageEnabled = domStorageEnabled;
        this.zoomEnabled = zoomEnabled;
        this.builtInZoomEnabled = builtInZoomEnabled;
        this.wideViewEnabled = wideViewEnabled;
        this.jScriptNewWindowEnabled = jScriptNewWindowEnabled;
        this.allowDownload = allowDownload;
        this.snapFlags = new boolean[]{(mask & 2048) == 0 && flag12, (mask & 4096) == 0 && flag13,
                (mask & 8192) == 0 && flag14, (mask & 16384) == 0 && flag15, (mask & 32768) == 0 && flag16};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(saveFormData ? 1 : 0);
        dest.writeInt(locationEnabled ? 1 : 0);
        dest.writeInt(cacheMode);
        dest.writeInt(jScriptEnabled ? 1 : 0);
        dest.writeInt(needInitialFocus ? 1 : 0);
        dest.writeInt(domStorageEnabled ? 1 : 0);
        dest.writeInt(zoomEnabled ? 1 : 0);
        dest.writeInt(builtInZoomEnabled ? 1 : 0);
        dest.writeInt(wideViewEnabled ? 1 : 0);
        dest.writeInt(jScriptNewWindowEnabled ? 1 : 0);
        dest.writeInt(allowDownload ? 1 : 0);
        dest.writeBooleanArray(snapFlags);
    }

    public static final Parcelable.Creator<WebViewSettings> CREATOR = new Parcelable.Creator<WebViewSettings>() {
        @Override
        public WebViewSettings createFromParcel(Parcel in) {
            boolean[] v = new boolean[11];
            int cacheMode = 0;
            for (int i = 0; i < 11; i++) {
                int value = in.readInt();
                if (i == 2) {
                    cacheMode = value;
                }
                v[i] = value != 0;
            }
            boolean[] f = in.createBooleanArray();
            return new WebViewSettings(v[0], v[1], cacheMode, v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                    f[0], f[1], f[2], f[3], f[4], 0, null);
        }

        @Override
        public WebViewSettings[] newArray(int size) {
            return new WebViewSettings[size];
        }
    };
}
