/*
 * Stores one log record, made of a numeric id, a module name and a data string, and carries it
 * between processes as a Parcelable. The public constructor leaves the id at 0 for setId to fill
 * in later. The parcel path restores all three fields in the order writeToParcel writes them.
 */
package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep public class LogData implements Parcelable {

  private static final String TAG = "alex.LogData";

  public static final Creator<LogData> CREATOR = new Creator<LogData>() {
    @Override public LogData createFromParcel(Parcel in) {
      return new LogData(in);
    }

    @Override public LogData[] newArray(int size) {
      return new LogData[size];
    }
  };

  private long id;

  private String moduleName;

  private String data;

  /**
   * Must match writeToParcel: the long id first, then the module name, then the data.
   */
  protected LogData(Parcel in) {
    id = in.readLong();
    moduleName = in.readString();
    data = in.readString();
  }

  /**
   * The id stays 0 here; setId assigns it afterwards.
   */
  public LogData(String moduleName, String data) {
    this.moduleName = moduleName;
    this.data = data;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  /**
   * Returns an empty string, so printing a record shows none of its fields.
   */
  @Override
  public String toString() {
    return "";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(moduleName);
    dest.writeString(data);
  }
}
