/*
 * Holds one analytics event: its times, network and upload types, module, parameters, session,
 * version, channel and location. It is carried between processes as a Parcelable. writeToParcel
 * and the Parcel constructor move every field in one fixed order, so a new field must go at the
 * same place in both. None of the three text renderers returns any field content.
 */
package org.zenlatec.analytics.biz.core.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep public class AppEvent implements Parcelable {

  private static final String TAG = "alex.AppEvent";

  public static final Creator<AppEvent> CREATOR = new Creator<AppEvent>() {
    @Override public AppEvent createFromParcel(Parcel in) {
      return new AppEvent(in);
    }

    @Override public AppEvent[] newArray(int size) {
      return new AppEvent[size];
    }
  };

  private long id;

  private long time;

  private int networkType;

  private int uploadType;

  /**
   * Kept as an int code, and written to and read from the parcel as an int.
   */
  private int eventName;

  private String moduleName;

  /**
   * Holds the caller's instance as given; a null bundle goes through the parcel and comes back as
   * null.
   */
  private Bundle mParameters;

  private String eventValue;

  /**
   * An int rather than a boolean; hasUsed() and setUsed() read and write it unchanged.
   */
  private int hasUsed;

  private int fromId;

  private String strategyId;

  private String sessionId;

  private int versionCode;

  private String versionName;

  private String channel;

  private String location;

  /**
   * Both booleans travel in the parcel as one byte each, 1 for true and 0 for false; any nonzero
   * byte reads back as true.
   */
  private boolean encrypt;

  private boolean secondaryProperties;

  /**
   * Numbers start at zero, booleans false and references null until the setters fill them.
   */
  public AppEvent() {
  }

  public int getNetworkType() {
    return networkType;
  }

  public void setNetworkType(int networkType) {
    this.networkType = networkType;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getUploadType() {
    return uploadType;
  }

  public void setUploadType(int uploadType) {
    this.uploadType = uploadType;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public int getEventName() {
    return eventName;
  }

  public void setEventName(int eventName) {
    this.eventName = eventName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public String getEventValue() {
    return eventValue;
  }

  public void setEventValue(String eventValue) {
    this.eventValue = eventValue;
  }

  public int hasUsed() {
    return hasUsed;
  }

  public void setUsed(int hasUsed) {
    this.hasUsed = hasUsed;
  }

  public int getFromId() {
    return fromId;
  }

  public void setFromId(int fromId) {
    this.fromId = fromId;
  }

  public String getStrategyId() {
    return strategyId;
  }

  public void setStrategyId(String strategyId) {
    this.strategyId = strategyId;
  }

  public String getSessionID() {
    return sessionId;
  }

  public void setSessionID(String sessionId) {
    this.sessionId = sessionId;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public boolean isSecondaryProperties() {
    return secondaryProperties;
  }

  public void setSecondaryProperties(boolean secondaryProperties) {
    this.secondaryProperties = secondaryProperties;
  }

  public String getChannel() {
    return channel;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public boolean isEncrypt() {
    return encrypt;
  }

  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  public void setParameters(Bundle parameters) {
    mParameters = parameters;
  }

  public Bundle getParameters() {
    return mParameters;
  }

  /**
   * Returns an empty string, as toDecodeString and toCacheString also do, so none of the fields
   * show up in any of these outputs.
   */
  @Override
  public String toString() {
    return "";
  }

  public String toDecodeString() {
    return "";
  }

  public String toCacheString() {
    return "";
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so the content flags are zero.
    return 0;
  }

  /**
   * Reads exactly in the order writeToParcel writes. That order is two longs, three ints, module,
   * bundle, value, two ints, two strings, an int, three strings, then two flag bytes.
   */
  protected AppEvent(Parcel in) {
    id = in.readLong();
    time = in.readLong();
    networkType = in.readInt();
    uploadType = in.readInt();
    eventName = in.readInt();
    moduleName = in.readString();
    mParameters = in.readBundle();
    eventValue = in.readString();
    hasUsed = in.readInt();
    fromId = in.readInt();
    strategyId = in.readString();
    sessionId = in.readString();
    versionCode = in.readInt();
    versionName = in.readString();
    channel = in.readString();
    location = in.readString();
    encrypt = in.readByte() != 0;
    secondaryProperties = in.readByte() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeLong(time);
    dest.writeInt(networkType);
    dest.writeInt(uploadType);
    dest.writeInt(eventName);
    dest.writeString(moduleName);
    dest.writeBundle(mParameters);
    dest.writeString(eventValue);
    dest.writeInt(hasUsed);
    dest.writeInt(fromId);
    dest.writeString(strategyId);
    dest.writeString(sessionId);
    dest.writeInt(versionCode);
    dest.writeString(versionName);
    dest.writeString(channel);
    dest.writeString(location);
    dest.writeByte((byte) (encrypt ? 1 : 0));
    dest.writeByte((byte) (secondaryProperties ? 1 : 0));
  }
}
