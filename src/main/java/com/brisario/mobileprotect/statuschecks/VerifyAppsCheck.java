/*
 * Starts two SafetyNet queries from a single call: whether Verify Apps is enabled, and which
 * harmful apps are installed. Each result comes back through its own completion listener and is
 * stored as an SDK event. Neither request waits for the other, so their events can be logged in
 * either order, and only after initialize has returned.
 */
package com.brisario.mobileprotect.statuschecks;

import android.content.Context;
import android.util.Log;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.SdkEvent;
import com.google.android.gms.safetynet.SafetyNet;

public class VerifyAppsCheck {

    /**
     * Event names passed to SdkEvent.logNewEvent. Each Verify Apps query logs either ENABLED or
     * DISABLED, while the harmful-apps event may never be logged.
     */
    private static final String INSTALLED_ON_DEVICE_WITH_HARMFUL_APPS = "INSTALLED_ON_DEVICE_WITH_HARMFUL_APPS";
    private static final String INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_ENABLED = "INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_ENABLED";
    private static final String INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED = "INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED";

    /**
     * Uses the GMS SafetyNet APIs to log whether Verify Apps is enabled and whether harmful apps are installed
     *
     * @param context The current application Context
     */
    public static void initialize(Context context, MobileProtectConfig mpConfig) {
        try {
            IndividualConfig verifyAppsConfig = mpConfig.getIndividualConfigMap().get("VerifyApps");

            SafetyNet.getClient(context).isVerifyAppsEnabled()
                    .addOnCompleteListener(task -> {
                        // A failed task is logged the same as a disabled setting. DISABLED
                        // therefore covers both "turned off" and "could not be determined".
                        if (task.isSuccessful()) {
                            if (task.getResult().isVerifyAppsEnabled()) {
                                SdkEvent.logNewEvent(INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_ENABLED, null, context);
                            } else {
                                SdkEvent.logNewEvent(INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED, null, context);
                            }
                        } else {
                            // The check failed, so Verify Apps is reported as disabled
                            SdkEvent.logNewEvent(INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED, null, context);
                        }
                    });

            // Runs right after the first request is issued, not after its listener has fired.
            checkForHarmfulApps(context);


        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        }
    }

    /**
     * The method has its own catch, so an exception while starting this request is logged here and
     * does not reach the caller's catch.
     */
    private static void checkForHarmfulApps(Context context) {
        try {
            SafetyNet.getClient(context).listHarmfulApps()
                    .addOnCompleteListener(task -> {
                        // Nothing is logged when the query fails or the list is empty. The event
                        // appears only when at least one app is reported.
                        if (task.isSuccessful()) {

                            // If we have some items in that list, the user has some harmful apps
                            if (!task.getResult().getHarmfulAppsList().isEmpty()) {
                                SdkEvent.logNewEvent(INSTALLED_ON_DEVICE_WITH_HARMFUL_APPS, null, context);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        }
    }

}
