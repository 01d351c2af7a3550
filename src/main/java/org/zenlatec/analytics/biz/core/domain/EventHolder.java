/*
 * Pairs one event and a string key with an event store, and passes store queries, removals and
 * state checks straight to that store. Only the event and key survive a parcel round trip. A copy
 * read back from a parcel has a null store, so the store-backed methods need the instance made by
 * create.
 */
package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.EventQuery;
import unnamed.EventStore;

public class EventHolder implements Parcelable {
  private String key;
  private AppEvent event;
  private EventStore store;

  /**
   * The token argument becomes the key that getKey returns.
   */
  public static EventHolder create(AppEvent appEvent, String token, EventStore store) {
    return new EventHolder(appEvent, token, store);
  }

  private EventHolder(AppEvent event, String key, EventStore store) {
    this.event = event;
    this.key = key;
    this.store = store;
  }

  /**
   * Reads in write order: the store slot, then the event, then the key. The store slot comes back
   * as the null that writeToParcel puts there.
   */
  private EventHolder(Parcel in) {
    store =
        (EventStore) in.readParcelable(EventStore.class.getClassLoader());
    event = in.readParcelable(AppEvent.class.getClassLoader());
    key = in.readString();
  }

  /**
   * Returns whatever count the store reports; every argument is passed through unchanged.
   */
  public int removeEvents(List<AppEvent> events, long startTime, int startId, EventQuery query) {
    return store.removeEvents(events, startTime, startId, query);
  }

  public long getLatestTime(int endId) {
    return store.getLatestTime(endId);
  }

  public List<AppEvent> queryEvents(EventQuery query, String reason) {
    return store.queryEvents(query, reason);
  }

  public boolean isEmpty() {
    return store.isEmpty();
  }

  public boolean isFull() {
    return store.isFull();
  }

  public static final Creator<EventHolder> CREATOR = new Creator<EventHolder>() {
    @Override public EventHolder createFromParcel(Parcel in) {
      return new EventHolder(in);
    }

    @Override public EventHolder[] newArray(int size) {
      return new EventHolder[size];
    }
  };

  public String getKey() {
    return key;
  }

  public AppEvent getEvent() {
    return event;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A store of live events does not travel; the reader gets null in its place.
    dest.writeParcelable(null, flags);
    dest.writeParcelable(event, flags);
    dest.writeString(key);
  }
}
