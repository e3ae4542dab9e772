/*
 * Builder for Command that collects its ID, create and complete times, state and status. The
 * public setters throw NullPointerException on null, while the package-private zza(StatusCase)
 * stores whatever it is given. build() demands all five values and passes them, in constructor
 * order, to zzu, whose toBuilder() comes back here through the copy constructor.
 */
package com.google.android.managementapi.commands.model;

import java.time.Instant;

final class zzs extends Command.Builder {
    private String zza; // command ID
    private Instant zzc; // complete time
    private Instant zzb; // create time
    private Command.State zzd; // state
    private Command.StatusCase zze; // status

    /**
     * Reads each getter of the source, so a builder from zzu's toBuilder() starts with all five
     * fields filled and can build() at once.
     */
    zzs(Command source) {
        this.zza = source.getCommandId();
        this.zzb = source.getCreateTime();
        this.zzc = source.getCompleteTime();
        this.zzd = source.getState();
        this.zze = source.getStatus();
    }

    zzs() {
    }

    @Override
    public Command.Builder setCommandId(String commandId) {
        if (commandId == null) {
            throw new NullPointerException("Null commandId");
        }
        this.zza = commandId;
        return this;
    }

    @Override
    public Command.Builder setCreateTime(Instant createTime) {
        if (createTime == null) {
            throw new NullPointerException("Null createTime");
        }
        this.zzb = createTime;
        return this;
    }

    @Override
    public Command.Builder setCompleteTime(Instant completeTime) {
        if (completeTime == null) {
            throw new NullPointerException("Null completeTime");
        }
        this.zzc = completeTime;
        return this;
    }

    // Sets the status.
    @Override
    Command.Builder zza(Command.StatusCase status) {
        // There is no null check here: a null status is accepted and only shows up as " status" in
        // build()'s error message.
        this.zze = status;
        return this;
    }

    @Override
    public Command.Builder setState(Command.State state) {
        if (state == null) {
            throw new NullPointerException("Null state");
        }
        this.zzd = state;
        return this;
    }

    @Override
    public Command build() {
        // Missing names are appended in field order; for example, with only commandId and state
        // set, the message is "Missing required properties: createTime completeTime status".
        String missing = this.zza == null ? " commandId" : "";
        if (this.zzb == null) {
            missing = missing + " createTime";
        }
        if (this.zzc == null) {
            missing = missing + " completeTime";
        }
        if (this.zzd == null) {
            missing = missing + " state";
        }
        if (this.zze == null) {
            missing = missing + " status";
        }
        if (missing.isEmpty()) {
            return new zzu(this.zza, this.zzb, this.zzc, this.zzd, this.zze, null);
        }
        throw new IllegalStateException("Missing required properties:" + missing);
    }
}
