/*
 * Base for the ad analytics events. It holds an event name, a numeric id and a Bundle of
 * parameters. Subclasses fill the bundle and may override the prepare, send and afterReport hooks.
 * report calls those three in that order, and only once the events reporter has been initialised.
 */
package org.galvalor.stark.core.bodensee.events;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

import org.galvalor.stark.openapi.StarkEventsReporter;

public class EventLog implements Serializable {
    protected String eventName;
    protected int eventId;
    protected Bundle params;    // 统计参数

    public EventLog(int eventId) {
        this("", eventId);
    }

    public EventLog(String eventName, int eventId) {
        this(eventName, eventId, null);
    }

    public EventLog(String eventName, int eventId, Bundle params) {
        this.eventName = eventName;
        this.eventId = eventId;
        // A null bundle is replaced by a new one, so subclasses can put values without null
        // checks.
        this.params = params == null ? new Bundle() : params;
    }

    protected void prepare() {
    }

    public void report(Context context) {
        // If the reporter is not initialised, nothing runs: prepare and afterReport are skipped as
        // well as send.
        if (!StarkEventsReporter.hasInitReporter()) return;
        prepare();
        send(context);
        afterReport();
    }

    protected void afterReport() {
    }

    protected void send(Context context) {
        // By default the event is only logged and not flushed; ClickEvent overrides this to flush.
        StarkEventsReporter.logEvent(context, eventId, params);
    }

}
