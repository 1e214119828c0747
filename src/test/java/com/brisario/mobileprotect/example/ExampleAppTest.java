/*
 * Starts a TelemetryServerStandIn that accepts the example's API key and points the
 * mobileprotect.telemetry.url system property at it for the whole class, restoring the property
 * afterwards. The single test builds ExampleActivity under ExampleApplication and checks the
 * stored events. It then waits for the report that carries this app's vendor id, compares that
 * report's events with the stored ones in order, and finally polls until the upload has emptied
 * the store.
 */
package com.brisario.mobileprotect.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisario.android.trustkit.utils.VendorIdentifier;
import com.brisario.mobileprotect.StoredEvents;
import com.brisario.mobileprotect.model.MobileProtectDbHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import telemetry.TelemetryServerStandIn;

/**
 * Runs the example app as its host would: the app starts MobileProtect, opens its activity, and the
 * scheduled upload takes the stored events to the telemetry server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleAppTest {

    private static final String URL_SETTING = "mobileprotect.telemetry.url";
    private static String givenUrl;
    private static TelemetryServerStandIn telemetryServer;

    @BeforeClass
    public static void startTelemetryServer() throws Exception {
        telemetryServer = new TelemetryServerStandIn(0, "example-api-key");
        // The given value is kept so that stopTelemetryServer can put it back.
        givenUrl = System.getProperty(URL_SETTING);
        System.setProperty(URL_SETTING, telemetryServer.reportsUrl());
    }

    @AfterClass
    public static void stopTelemetryServer() {
        System.setProperty(URL_SETTING, givenUrl);
        telemetryServer.stop();
    }

    @Test
    public void protectsTheActivityAndUploadsItsEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the callback that
        // ExampleApplication registered protects it.
        Robolectric.buildActivity(ExampleActivity.class).setup();

        List<String> stored = StoredEvents.types(app);
        System.out.println("Events stored by the example app: " + stored);
        assertTrue(stored.contains("ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP"));
        // ExampleActivity is in the screen-cast exception list of the example config, so it is
        // reported as unprotected.
        assertTrue(stored.contains("ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION"));
        assertTrue(stored.contains("INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED"));
        // No Play services package is installed, so the verify-apps check and
        // SecurityProviderInstaller log their disabled or outdated events.
        assertTrue(stored.contains("GOOGLE_PLAY_SERVICES_OUTDATED_DISABLED"));

        // Uploads of apps that earlier tests started may arrive too: this app's report carries its
        // own vendor id.
        String vendorId = VendorIdentifier.getOrCreate(app);
        JSONObject report;
        do {
            // takeReport returns null when no report arrives, and the assertion then ends the loop
            // with a failure instead of waiting forever.
            String body = telemetryServer.takeReport(40);
            assertNotNull("no report reached the telemetry server", body);
            report = new JSONObject(body);
        } while (!report.getString("vendor_id").equals(vendorId));
        System.out.println("Report received by the telemetry server: " + report.toString(2));

        JSONArray events = report.getJSONArray("events");
        List<String> uploaded = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            uploaded.add(events.getJSONObject(i).getString("event_type"));
        }
        // Equal lists mean that the upload carried every stored event, in store order.
        assertEquals(stored, uploaded);
        assertEquals("com.brisario.mobileprotect.example", report.getString("app_bundle_id"));

        MobileProtectDbHandler store = new MobileProtectDbHandler(app);
        // The report can reach the server before the store is emptied, so this polls up to 50
        // times at 100 ms, about five seconds in all.
        for (int i = 0; i < 50 && store.getSdkEventsCount() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, store.getSdkEventsCount());
    }
}
