/*
 * Immutable Command value that zzs builds once all five fields pass its non-null check. The
 * getters return the stored values, and toString, equals and hashCode dereference every field
 * directly, so they depend on that check.
 */
package com.google.android.managementapi.commands.model;

import java.time.Instant;

final class zzu extends Command {
    private final String zza; // command ID
    private final Instant zzc; // complete time
    private final Instant zzb; // create time
    private final Command.State zzd; // state
    private final Command.StatusCase zze; // status

    // The last parameter only tags the constructor and is always null.
    zzu(String commandId, Instant createTime, Instant completeTime, Command.State state, Command.StatusCase status, zzt marker) {
        this.zza = commandId;
        this.zzb = createTime;
        this.zzc = completeTime;
        this.zzd = state;
        this.zze = status;
    }

    @Override
    public String getCommandId() {
        return this.zza;
    }

    @Override
    public Instant getCreateTime() {
        return this.zzb;
    }

    @Override
    public Instant getCompleteTime() {
        return this.zzc;
    }

    @Override
    public Command.State getState() {
        return this.zzd;
    }

    @Override
    public Command.StatusCase getStatus() {
        return this.zze;
    }

    public String toString() {
        // Each field is turned into text with an explicit toString() call, so every field must be
        // non-null, as zzs's build() ensures.
        return "Command{commandId=" + this.zza + ", createTime=" + this.zzb.toString() + ", completeTime=" + this.zzc.toString() + ", state=" + this.zzd.toString() + ", status=" + this.zze.toString() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Command) {
            Command that = (Command) o;
            // Fields are compared with equals() against the other Command's getters, so any
            // Command implementation holding the same five values matches.
            if (this.zza.equals(that.getCommandId()) && this.zzb.equals(that.getCreateTime()) && this.zzc.equals(that.getCompleteTime()) && this.zzd.equals(that.getState()) && this.zze.equals(that.getStatus())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same 1000003 multiply-and-XOR chain over all five fields in a fixed order, with
        // the create time mixed in before the complete time.
        return ((((((((this.zza.hashCode() ^ 1000003) * 1000003) ^ this.zzb.hashCode()) * 1000003) ^ this.zzc.hashCode()) * 1000003) ^ this.zzd.hashCode()) * 1000003) ^ this.zze.hashCode();
    }

    @Override
    public Command.Builder toBuilder() {
        // Returns a zzs preloaded with this command's values, for making modified copies.
        return new zzs(this);
    }
}
