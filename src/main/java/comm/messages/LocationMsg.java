/*
 * Message type 35 for location commands and replies. readBody reads a one-byte command plus its
 * parameters for start-tracking or locate. writeBody always sends a location reply built from the
 * position fields set beforehand.
 */
package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class LocationMsg extends CommMsg {
  public static final int CMD_START_TRACKING = 5;
  public static final int CMD_STOP_TRACKING = 6;
  private static final int MS_PER_SECOND = 1000;
  public static final int CMD_LOCATION_REPLY = 3;
  public static final int CMD_LOCATE = 4;
  private int command;
  private int timeoutMs;
  private int intervalSeconds;
  private double latitude;
  private double longitude;
  private float accuracy;
  private float speed;
  private float bearing;

  @Inject
  public LocationMsg() {
    super(35);
  }

  private String commandName(int commandCode) {
    switch (commandCode) {
      case CMD_START_TRACKING:
        return "AGENT_START_TRACKING";
      case CMD_STOP_TRACKING:
        return "AGENT_STOP_TRACKING";
      case CMD_LOCATE:
        return "AGENT_LOCATE";
      default:
        // Unknown codes, including CMD_LOCATION_REPLY, show UNKNWN with the numeric command.
        return String.format("%s [%d]", "UNKNWN", command);
    }
  }

  /**
   * Returns the tracking interval in milliseconds: intervalSeconds 30 gives 30000.
   */
  public int getDestination() {
    return intervalSeconds * MS_PER_SECOND;
  }

  public int getCommand() {
    return command;
  }

  /**
   * Subtracts a 5000 ms margin: 12000 gives 7000. Below 5000 the raw value is kept, so 3000 stays
   * 3000, and negatives are clamped to 0.
   */
  public int getTimeout() {
    final int SG_ADJUST_TTL_MS = 5 * MS_PER_SECOND;
    int dt = timeoutMs - SG_ADJUST_TTL_MS;
    if (dt < 0) {
      return timeoutMs < 0 ? 0 : timeoutMs;
    }
    return dt;
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setAccuracy(float accuracy) {
    this.accuracy = accuracy;
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setSpeed(float speed) {
    this.speed = speed;
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setBearing(float bearing) {
    this.bearing = bearing;
  }

  @Override
  protected boolean readBody(SerialBuffer v) throws IOException {
    command = v.readByteValue();
    // Other commands, such as stop tracking, carry no parameters, so interval and timeout keep
    // their previous values.
    switch (command) {
      case CMD_START_TRACKING:
        intervalSeconds = v.readCount();
        timeoutMs = v.readCount();
        break;
      case CMD_LOCATE:
        timeoutMs = v.readCount();
        break;
      default:
    }
    return true;
  }

  @Override
  protected boolean writeBody(SerialBuffer v) throws IOException {
    // The written command is always the reply code, whatever command was read.
    v.writeByte(CMD_LOCATION_REPLY);
    v.writeDouble(latitude);
    v.writeDouble(longitude);
    v.writeFloat(accuracy);
    v.writeFloat(speed);
    v.writeFloat(bearing);
    return true;
  }

  @Override
  public String toString() {
    return String.format("CommLBSMsg [%s]", commandName(command));
  }
}
