/*
 * Logs events through SdkEvent.logNewEvent and reads them back through MobileProtectDbHandler. The
 * first test checks the event type, the event context JSON and a timestamp in seconds. The second
 * checks counting, updating, deleting one event and deleting a batch. Events come back in the
 * order they were logged.
 */
package com.brisario.mobileprotect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisario.mobileprotect.StoredEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MobileProtectDbHandler store = new MobileProtectDbHandler(app);

    @Test
    public void logNewEventStoresTheEventWithItsContext() throws Exception {
        HashMap<String, String> values = new HashMap<>();
        values.put("activity", "MainActivity");

        SdkEvent.logNewEvent("APP_EVENT", new EventContext(values), app);

        List<SdkEvent> events = store.getAllSdkEvents();
        assertEquals(1, events.size());
        SdkEvent event = events.get(0);
        assertEquals("APP_EVENT", event.getEventType());
        assertEquals("MainActivity", event.getEventContext().getEventContextJson().getString("activity"));
        // The stored timestamp is in seconds, so milliseconds are divided by 1000; the 60-second
        // window allows for a slow run.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - event.getEventTimeStamp()) < 60);
    }

    @Test
    public void storeCountsUpdatesAndDeletesEvents() {
        SdkEvent.logNewEvent("FIRST", null, app);
        SdkEvent.logNewEvent("SECOND", null, app);
        SdkEvent.logNewEvent("THIRD", null, app);
        assertEquals(3, store.getSdkEventsCount());

        List<SdkEvent> events = store.getAllSdkEvents();
        SdkEvent first = events.get(0);
        first.setEventType("UPDATED");
        // updateSdkEvent returns 1 for the one event changed here.
        assertEquals(1, store.updateSdkEvent(first));
        store.deleteSdkEvent(events.get(1));
        // Deleting the second event leaves the updated first one and the third, in their original
        // order.
        assertEquals(List.of("UPDATED", "THIRD"), StoredEvents.types(app));

        // An empty batch deletes nothing and must not throw.
        store.deleteMultipleSdkEvents(new ArrayList<>());
        assertEquals(2, store.getSdkEventsCount());
        store.deleteMultipleSdkEvents(store.getAllSdkEvents());
        assertEquals(0, store.getSdkEventsCount());
    }
}
