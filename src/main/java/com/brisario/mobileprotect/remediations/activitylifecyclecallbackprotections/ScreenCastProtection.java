package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.SdkEvent;

/**
 * Per-activity check that logs whether FLAG_SECURE is set and adds it when the configuration
 * allows.
 */
public class ScreenCastProtection {
    private static final String ACTIVITY_INITIALIZED = "ACTIVITY_INITIALIZED";
    private static final String ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP = "ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP";
    private static final String ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION = "ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION";
    private static final String ACTIVITY_WITH_APP_SCREEN_PROTECTION = "ACTIVITY_WITH_APP_SCREEN_PROTECTION";


    public static void initialize(Activity activity, MobileProtectConfig mpConfig) {
        try {
            // A missing "ScreenCastingProtection" entry gives null and a NullPointerException,
            // which the catch below logs, so no event is recorded.
            IndividualConfig screenCastingConfig = mpConfig.getIndividualConfigMap().get("ScreenCastingProtection");
            boolean enableScreenCastingProtection = screenCastingConfig.isEnabled();

            // Activities in the exception list never get the protection added
            if (screenCastingConfig.getExceptionList().contains(activity.getClass().getCanonicalName())) {
                enableScreenCastingProtection = false;
            }

            // Logged for every activity before any protection decision, including excluded ones.
            SdkEvent.logNewEvent(ACTIVITY_INITIALIZED, null, activity);

            // Read FLAG_SECURE from the window attributes at runtime
            boolean FLAG_SECURE_active = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;

            // Check if the FLAG_SECURE is indeed active in the activity
            if (FLAG_SECURE_active) {
                // An existing flag is reported as the app's own protection and left untouched,
                // whatever the configuration or exception list says.
                SdkEvent.logNewEvent(ACTIVITY_WITH_APP_SCREEN_PROTECTION, null, activity);
                return;
            }

            // Injecting the FLAG_SECURE to the window's activity
            if (enableScreenCastingProtection) {
                // native FLAG_SECURE protection is not enabled but MP allows for remediation, so we apply it
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                // Setting the flag on the window hides its content from screenshots and non-secure
                // displays from now on.
                SdkEvent.logNewEvent(ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP, null, activity);
            } else {
                SdkEvent.logNewEvent(ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION, null, activity);
            }

        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        }
    }

}
