/*
 * Records one session's start time, id, user id, state, duration and count. It parcels them in a
 * fixed order so the same values can be rebuilt in another process. Duration has a setter and is
 * parceled, but this class has no getter for it.
 */
package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionInfo implements Parcelable {

  private long startTime;

  private String sessionId;

  /**
   * New instances start with an empty string, but the parcel constructor replaces it with whatever
   * was written, which may be null.
   */
  private String userId = "";

  private int state;

  /**
   * Only setDuration and the parcel touch this field; nothing here reads it back out.
   */
  private long duration;

  private int count;

  public SessionInfo() {
  }

  public long getStartTime() {
    return startTime;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  /**
   * Any string, null included, is stored as the user id with no checks.
   */
  public void setUserId(String uuid) {
    this.userId = uuid;
  }

  public String getUserId() {
    return userId;
  }

  public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
    @Override public SessionInfo createFromParcel(Parcel in) {
      return new SessionInfo(in);
    }

    @Override public SessionInfo[] newArray(int size) {
      return new SessionInfo[size];
    }
  };

  /**
   * The order must match writeToParcel exactly: long, string, string, int, long, int. Swapping two
   * entries of different types would misread every field after them.
   */
  protected SessionInfo(Parcel in) {
    startTime = in.readLong();
    sessionId = in.readString();
    userId = in.readString();
    state = in.readInt();
    duration = in.readLong();
    count = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(startTime);
    dest.writeString(sessionId);
    dest.writeString(userId);
    dest.writeInt(state);
    dest.writeLong(duration);
    dest.writeInt(count);
  }

  public int getState() {
    return state;
  }

  public int getCount() {
    return count;
  }
}
