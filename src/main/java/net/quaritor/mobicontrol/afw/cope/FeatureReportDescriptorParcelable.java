/*
 * Parcelable copy of a FeatureReportDescriptor, so feature reports can cross processes, as in the
 * service's updateFeatureReports binder call. The parcel holds the id, then six payload command
 * fields, then the feature status and report status as integer codes. The Parcel constructor and
 * readDescriptor read them back in that order.
 */
package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

import policy.feature.ApplyResult;
import policy.feature.FeatureReportDescriptor;
import policy.feature.PayloadCommand;
import policy.feature.ReportStatus;

/**
 * {@link FeatureReportDescriptor} fitted to the {@link Parcelable} interface
 */
public class FeatureReportDescriptorParcelable extends FeatureReportDescriptor implements Parcelable {

    public static final Parcelable.Creator<FeatureReportDescriptorParcelable> CREATOR =
            new Parcelable.Creator<FeatureReportDescriptorParcelable>(){
                public FeatureReportDescriptorParcelable createFromParcel(Parcel in){
                    return new FeatureReportDescriptorParcelable(in);
                }
                public FeatureReportDescriptorParcelable[] newArray(int size){
                    return new FeatureReportDescriptorParcelable[size];
                }

            };

    public FeatureReportDescriptorParcelable(final FeatureReportDescriptor other) {
        super(other);
    }


    /**
     * Reads the six fields written after the id, in writeToParcel's order, and builds the
     * PayloadCommand that the parent constructor expects.
     */
    private static PayloadCommand readDescriptor(final Parcel in) {
        final int payloadTypeId     = in.readInt();
        final String payloadId      = in.readString();
        final String payloadCommand = in.readString();
        final String param          = in.readString();
        final String containerId      = in.readString();
        final String extras         = in.readString();

        return new PayloadCommand(payloadTypeId, payloadId, payloadCommand, param, containerId, extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override


    public void writeToParcel(Parcel dest, int flags) {
        //Warning!!! Data must be written and read respecting the same order
        dest.writeString(this.getId());

        // These six payload fields are exactly the ones readDescriptor reads; adding or moving one
        // means changing both methods.
        dest.writeInt(this.getPayloadTypeId());
        dest.writeString(this.getPayloadId());
        dest.writeString(this.getPayloadCommand());
        dest.writeString(this.getParam());
        dest.writeString(this.getContainerId());
        dest.writeString(this.getExtras());

        // Statuses go out as codes and are rebuilt with ApplyResult.fromCode and
        // ReportStatus.fromCode.
        dest.writeInt(this.getFeatureStatus().getCode());
        dest.writeInt(this.getReportStatus().getCode());
    }

    /**
     * Arguments to super are evaluated left to right: the id is read first, then the descriptor,
     * then the two status codes, matching writeToParcel.
     */
    public FeatureReportDescriptorParcelable(Parcel in) {
        //Warning!!! Data must be written and read respecting the same order
        super(in.readString(), readDescriptor(in),
                ApplyResult.fromCode(in.readInt()), ReportStatus.fromCode(in.readInt()));
    }
}
