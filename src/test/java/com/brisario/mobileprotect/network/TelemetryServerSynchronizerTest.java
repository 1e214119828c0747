/*
 * Runs TelemetryServerSynchronizer directly against a TelemetryServerStandIn started for each
 * test; the server's address goes into the mobileprotect.telemetry.url system property, which is
 * restored afterwards. A successful run posts a JSON report of the stored events with the app
 * bundle id, the ANDROID platform and a vendor id, and empties the store. A refused or failing
 * upload leaves the events stored, and an empty store sends nothing. run is called on the test
 * thread, and the report is already there when takeReport(0) looks.
 */
package com.brisario.mobileprotect.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brisario.mobileprotect.model.EventContext;
import com.brisario.mobileprotect.model.MobileProtectDbHandler;
import com.brisario.mobileprotect.model.SdkEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import telemetry.TelemetryServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class TelemetryServerSynchronizerTest {

    private static final String URL_SETTING = "mobileprotect.telemetry.url";
    // not the example's key, so that uploads of apps that earlier tests started are refused here
    private static final String API_KEY = "synchronizer-test-key";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MobileProtectDbHandler store = new MobileProtectDbHandler(app);
    private final TelemetryServerSynchronizer synchronizer = new TelemetryServerSynchronizer(app, API_KEY);
    private String givenUrl;
    private TelemetryServerStandIn telemetryServer;

    @Before
    public void startTelemetryServer() throws Exception {
        // The server is given API_KEY and refuses reports sent with any other key.
        telemetryServer = new TelemetryServerStandIn(0, API_KEY);
        givenUrl = System.getProperty(URL_SETTING);
        System.setProperty(URL_SETTING, telemetryServer.reportsUrl());
    }

    @After
    public void stopTelemetryServer() {
        System.setProperty(URL_SETTING, givenUrl);
        telemetryServer.stop();
    }

    @Test
    public void uploadsTheStoredEventsAndEmptiesTheStore() throws Exception {
        HashMap<String, String> values = new HashMap<>();
        values.put("activity", "MainActivity");
        SdkEvent.logNewEvent("FIRST", new EventContext(values), app);
        SdkEvent.logNewEvent("SECOND", null, app);
        // The events are read while they are still stored, so they can be compared with what
        // arrives.
        List<SdkEvent> logged = store.getAllSdkEvents();

        synchronizer.run();

        JSONObject report = new JSONObject(telemetryServer.takeReport(0));
        JSONArray events = report.getJSONArray("events");
        assertEquals(2, events.length());
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // Each reported event keeps its place in store order and carries the stored id, type
            // and timestamp unchanged.
            assertEquals(logged.get(i).getEventId(), event.getString("event_id"));
            assertEquals(logged.get(i).getEventType(), event.getString("event_type"));
            assertEquals(logged.get(i).getEventTimeStamp(), event.getLong("event_timestamp"));
        }
        // The second event was logged with a null context, so only the first one is checked for
        // context values.
        assertEquals("MainActivity", events.getJSONObject(0).getJSONObject("event_context").getString("activity"));
        assertEquals(app.getPackageName(), report.getString("app_bundle_id"));
        assertEquals("ANDROID", report.getString("app_platform"));
        assertEquals(0, store.getSdkEventsCount());

        SdkEvent.logNewEvent("THIRD", null, app);
        synchronizer.run();

        JSONObject nextReport = new JSONObject(telemetryServer.takeReport(0));
        // The vendor id stays the same across uploads, since VendorIdentifier keeps it in
        // preferences.
        assertEquals(report.getString("vendor_id"), nextReport.getString("vendor_id"));
        // Only the event logged after the first upload is sent, because that upload emptied the
        // store.
        assertEquals(1, nextReport.getJSONArray("events").length());
    }

    @Test
    public void keepsTheEventsWhenTheUploadIsRefusedOrFails() throws Exception {
        SdkEvent.logNewEvent("FIRST", null, app);

        // The server refuses a synchronizer that uses another key, so no report is held and the
        // event stays.
        new TelemetryServerSynchronizer(app, "wrong-key").run();

        assertNull(telemetryServer.takeReport(0));
        assertEquals(1, store.getSdkEventsCount());

        // a mistyped server setting fails before any connection exists
        System.setProperty(URL_SETTING, "no-protocol");
        // run must catch the bad address itself, since the test expects it to return normally with
        // the event still kept.
        synchronizer.run();

        assertEquals(1, store.getSdkEventsCount());
    }

    @Test
    public void sendsNothingFromAnEmptyStore() throws Exception {
        // With nothing stored, no report reaches the server.
        synchronizer.run();

        assertNull(telemetryServer.takeReport(0));
    }
}
