/*
 * Groups a list of events with a total, a size and a second event list. These are plain setters
 * and getters, and nothing keeps the counts equal to the lists' lengths.
 */
package org.zenlatec.analytics.biz.core.domain;

import java.util.List;

public class EventBatch {
  private List<AppEvent> events;
  /**
   * Set on its own by the caller; not worked out from either list.
   */
  private int total;
  private int size;
  private List<AppEvent> otherEvents;

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setEvents(List<AppEvent> events) {
    this.events = events;
  }

  public List<AppEvent> getEvents() {
    return events;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void setOtherEvents(List<AppEvent> otherEvents) {
    this.otherEvents = otherEvents;
  }

  public List<AppEvent> getOtherEvents() {
    return otherEvents;
  }

  public int getTotal() {
    return total;
  }
}
