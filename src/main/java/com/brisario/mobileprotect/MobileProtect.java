package com.brisario.mobileprotect;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brisario.mobileprotect.network.TelemetryServerSynchronizer;
import com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections.ActivityLifecycleCallbackManager;
import com.brisario.mobileprotect.statuschecks.IntegrityChecks;
import com.brisario.mobileprotect.statuschecks.VerifyAppsCheck;

/**
 * This is the initialization class for the MobileProtect SDK. On every start it schedules the
 * telemetry server synchronization and sets up the activity lifecycle manager, which runs the
 * repeated checks in every activity. It uses the application preferences to check if the app is
 * being started for the first time; only then are the one-time checks (installed applications and
 * integrity checks) run.
 */
public class MobileProtect {

    /**
     * Key in the "mp_values" preferences; absent means true, so a fresh install runs the one-time
     * checks.
     */
    public static final String IS_FIRST_RUN = "isFirstRun";
    public static MobileProtectConfig _config;
    public static Application _hostApplication;

    /**
     * Initialize MobileProtect SDK. Register application lifecycle callback and check device security vulnerabilities.
     * Call this method before using any other MobileProtect method or feature.
     * The MobileProtect configuration is stored in a local resource XML file.
     *
     * @param hostApplication Application object
     */
    public static void init(Application hostApplication, int mobileProtectXmlConfigResId) {

        // Any failure while reading the config resource is logged and swallowed, so the SDK stays
        // uninitialized and the host app keeps running.
        try {
            MobileProtectConfig config = new MobileProtectConfig(hostApplication, mobileProtectXmlConfigResId);
            init(hostApplication, config.getMobileProtectApiKey(), config);
        } catch (Exception e) {
            Log.e("MP_ANDROID", "Error in mobileprotect configuration file: " + e.getMessage());
        }
    }

    /**
     * Initialize MobileProtect SDK with the parsed configuration and its API key.
     */

    private static void init(Application hostApplication, String mobileProtectApiKey, MobileProtectConfig config) {

        // These statics are set before any check starts so that code reached from the checks can
        // read them.
        _hostApplication = hostApplication;
        _config = config;

        // Get the stored preferences from the application that are persistent until app is uninstalled each key is by default said to be true
        SharedPreferences mpPrefs = hostApplication.getSharedPreferences("mp_values", Context.MODE_PRIVATE);
        // now get the values from the preferences if not default is true
        boolean isFirstRun = mpPrefs.getBoolean(IS_FIRST_RUN, true);
        // synchronize telemetry server data
        startTelemetryServerSyncThread(hostApplication, mobileProtectApiKey);
        // initialize the activity lifecycle manager so that each activity is results in execution of the related callbacks
        ActivityLifecycleCallbackManager.initialize(hostApplication, config);

        // run the one-time checks only on the first run
        if (isFirstRun) {

            // initialize the checks that need check scan once
            VerifyAppsCheck.initialize(hostApplication, config);
            // The flag is cleared only after both one-time checks return; if either throws, the
            // next start runs them again.
            IntegrityChecks.initialize(hostApplication);
            // now update in the app preferences that first run is set to false
            mpPrefs.edit().putBoolean(IS_FIRST_RUN, false).apply();
        }
    }

    /**
     * Start the thread that synchronizes the device data to the telemetry server
     */
    private static void startTelemetryServerSyncThread(Application hostApplication, String mobileProtectApiKey) {

        // A failure to schedule telemetry is only logged, so lifecycle setup and first-run checks
        // still go ahead.
        try {
            TelemetryServerSynchronizer synchronizer = new TelemetryServerSynchronizer(hostApplication, mobileProtectApiKey);
            synchronizer.scheduleExecution();
        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        }
    }
}
