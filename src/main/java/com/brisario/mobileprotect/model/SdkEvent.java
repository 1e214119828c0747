/*
 * Represents one recorded SDK event and offers a static entry point that builds a new event and
 * writes it to the database. logNewEvent gives each event a random UUID id and the current time in
 * whole seconds. It then inserts the event through a freshly created MobileProtectDbHandler.
 */
package com.brisario.mobileprotect.model;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

public class SdkEvent {

    // Static Helper method to insert new event into database
    public static void logNewEvent(String eventType, EventContext eventContextObj, Context context) {

        Log.d("MP_ANDROID", eventType);

        SdkEvent sdkEventObj = new SdkEvent(eventType, eventContextObj);
        insertEventIntoDb(sdkEventObj, context);

    }

    /**
     * Used when events are rebuilt from database rows, where every field is set through the
     * setters.
     */
    public SdkEvent() {
    }

    // Own constructor for generating events
    private SdkEvent(String eventType, EventContext eventContextObj) {
        this.eventId = UUID.randomUUID().toString();
        this.eventType = eventType;
        // A null context is replaced with an empty one, so insertSdkEvent can always serialize it
        // to JSON.
        this.eventContext = (eventContextObj == null) ? new EventContext(null): eventContextObj;
        // Milliseconds are divided down to whole seconds, for example 12345 ms becomes 12.
        this.eventTimeStamp = new Date().getTime() / 1000L;
    }

    /**
     * Synchronized on the class, so concurrent logNewEvent calls insert one at a time.
     */
    private synchronized static void insertEventIntoDb(SdkEvent sdkEventObj, Context context) {

        MobileProtectDbHandler mobileProtectDbHandler = new MobileProtectDbHandler(context);

        mobileProtectDbHandler.insertSdkEvent(sdkEventObj);

    }

    private String eventId;
    private long eventTimeStamp;
    private String eventType;
    private EventContext eventContext;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventTimeStamp() {
        return eventTimeStamp;
    }

    public void setEventTimeStamp(long eventTimeStamp) {
        this.eventTimeStamp = eventTimeStamp;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public EventContext getEventContext() {
        return eventContext;
    }

    public void setEventContext(EventContext eventContext) {
        this.eventContext = eventContext;
    }

}
