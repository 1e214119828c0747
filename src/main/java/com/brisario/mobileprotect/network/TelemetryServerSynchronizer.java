package com.brisario.mobileprotect.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.brisario.android.trustkit.utils.VendorIdentifier;
import com.brisario.mobileprotect.model.MobileProtectDbHandler;
import com.brisario.mobileprotect.model.SdkEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Timer task that uploads every stored SDK event in one POST and deletes them from the local
 * database only after the server accepts the report.
 */
public class TelemetryServerSynchronizer extends TimerTask {

    private Context context;
    private String mobileProtectApiKey;


    public TelemetryServerSynchronizer(Context context, String mobileProtectApiKey) {
        this.context = context;
        this.mobileProtectApiKey = mobileProtectApiKey;
    }

    @Override
    public void run() {
        // Events are re-read on each run, so events left after a failed upload are sent again next
        // time.
        MobileProtectDbHandler mobileProtectDbHandler = new MobileProtectDbHandler(context);
        List<SdkEvent> sdkEventList = mobileProtectDbHandler.getAllSdkEvents();

        // Nothing is sent when the database holds no events, so empty reports never reach the
        // server.
        if (sdkEventList.isEmpty()) {
            return;
        }

        // Build JSON to POST
        JSONObject postJson = getEventsReportJson(sdkEventList);

        URL url;
        HttpURLConnection connection = null;

        try {
            // The system property points the upload at another server, such as a local one.
            url = new URL(System.getProperty("mobileprotect.telemetry.url",
                    "https://api.telemetry.example/ingest/v1/sdk_events_reports"));
            connection = (HttpURLConnection) url.openConnection();

            // Configure connection
            connection.setRequestMethod("POST");
            // The API key goes in as a bearer token; a null key is sent as the text "Bearer null".
            connection.setRequestProperty("Authorization", "Bearer " + mobileProtectApiKey);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Chunk length 0 uses the default chunk size, so the body is streamed without first
            // computing a Content-Length.
            connection.setChunkedStreamingMode(0);

            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            out.write(postJson.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();

            // Reading the response code completes the request; the upload is not confirmed before
            // this returns.
            int responseCode = connection.getResponseCode();

            // Any status below 400, redirects included, counts as delivered and removes exactly
            // the events that were sent. Events added after the read stay stored.
            if (responseCode < 400) {
                mobileProtectDbHandler.deleteMultipleSdkEvents(sdkEventList);
            } else {
                // A refusal may come without a body, as a 401 does in streaming mode: then the
                // status line is logged.
                InputStream errorStream = connection.getErrorStream();
                Log.d("MP_ANDROID", errorStream != null ? convertInputStreamToString(errorStream)
                        : responseCode + " " + connection.getResponseMessage());
            }
        } catch (IOException ioException) {
            // A failure may carry no message, and Log rejects a null one.
            Log.d("MP_ANDROID", String.valueOf(ioException.getMessage()));
        } finally {
            // connection is still null if URL creation or openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Runs run() on a single background thread, first after 10 seconds and then
     * 30 seconds after each previous run has finished.
     */
    public void scheduleExecution() {
        Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(this, 10, 30, TimeUnit.SECONDS);
    }

    /**
     * Creates a JSON object from all the SDK Events report that needs to be transmitted to the server
     *
     * @param sdkEventList List of all SDK Events report
     * @return Returns a JSONObject
     */
    private JSONObject getEventsReportJson(List<SdkEvent> sdkEventList) {
        // A failure while building, such as an unknown package name, is logged and the partly
        // filled object is still returned and posted.
        JSONArray events_arr = new JSONArray();
        JSONObject sdkEventsJson = new JSONObject();

        try {
            // Build JSON of all sdk events
            for (SdkEvent sdkEvent : sdkEventList) {
                JSONObject eventJson = new JSONObject();
                eventJson.put("event_id", sdkEvent.getEventId());
                eventJson.put("event_type", sdkEvent.getEventType());
                eventJson.put("event_timestamp", sdkEvent.getEventTimeStamp());
                eventJson.put("event_context", sdkEvent.getEventContext().getEventContextJson());
                events_arr.put(eventJson);
            }
            sdkEventsJson.put("events", events_arr);
            sdkEventsJson.put("vendor_id", VendorIdentifier.getOrCreate(context));
            sdkEventsJson.put("app_bundle_id", context.getPackageName());
            sdkEventsJson.put("app_platform", "ANDROID");
            sdkEventsJson.put("app_platform_version", Build.VERSION.RELEASE);
            sdkEventsJson.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            // Seconds since the epoch, for example 1700000000123 ms becomes 1700000000.
            sdkEventsJson.put("timestamp", new Date().getTime() / 1000);
            sdkEventsJson.put("sdk_version", "1.0");
            // A fresh random id per report, so a resent batch gets a new id.
            sdkEventsJson.put("id", UUID.randomUUID().toString());
        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        }

        return sdkEventsJson;
    }

    /**
     * Method to convert inputStream to String
     *
     * @param inputStream The inputStream object from a network connection
     * @return A String containing the inputStream data, with line breaks dropped
     */
    private String convertInputStreamToString(InputStream inputStream) {
        // Uses the platform default charset and closes neither the reader nor the stream.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null)
                result.append(line);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

}
