/*
 * Wraps one event rule so it can travel as a Parcelable. matches asks the rule whether a time,
 * count and maximum size meet it. Parceling writes and reads only the rule, so both sides depend
 * on the rule itself being Parcelable.
 */
package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.EventRule;

public class EventRuleHolder implements Parcelable {
  private EventRule rule;

  public static EventRuleHolder wrap(EventRule rule) {
    return new EventRuleHolder(rule);
  }

  private EventRuleHolder(EventRule rule) {
    this.rule = rule;
  }

  /**
   * The result comes wholly from the wrapped rule; the holder adds no logic of its own.
   */
  public boolean matches(long time, int count, int maxSize) {
    return rule.matches(time, count, maxSize);
  }

  private EventRuleHolder(Parcel in) {
    rule = (EventRule) in.readParcelable(EventRule.class.getClassLoader());
  }

  public static final Creator<EventRuleHolder> CREATOR = new Creator<EventRuleHolder>() {
    @Override public EventRuleHolder createFromParcel(Parcel in) {
      return new EventRuleHolder(in);
    }

    @Override public EventRuleHolder[] newArray(int size) {
      return new EventRuleHolder[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(rule, flags);
  }
}
