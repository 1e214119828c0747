package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import android.app.Activity;
import android.util.Log;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.SdkEvent;

/**
 * Per-activity check that logs whether the root view filters obscured touches and turns the filter
 * on when the configuration allows.
 */
public class TapJackingProtection {
    private static final String ACTIVITY_INITIALIZED = "ACTIVITY_INITIALIZED";
    private static final String ACTIVITY_WITHOUT_TAP_JACKING_PROTECTION = "ACTIVITY_WITHOUT_TAP_JACKING_PROTECTION";
    private static final String ACTIVITY_WITH_TAP_JACKING_PROTECTION = "ACTIVITY_WITH_TAP_JACKING_PROTECTION";
    private static final String ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP = "ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP";


    /**
     * Turns on filtering of touches while obscured on the activity's root view, unless
     * it is already on or the activity is excluded by the configuration
     *
     * @param activity The Activity being initialized
     * @param mpConfig The Mobile Protect configuration
     */
    public static void initialize(Activity activity, MobileProtectConfig mpConfig) {
        try {
            // A missing "TapJackingProtection" entry gives null and a NullPointerException, which
            // the catch below logs, so no event is recorded.
            IndividualConfig tapJackingProtectionConfig = mpConfig.getIndividualConfigMap().get("TapJackingProtection");
            boolean enableTapJackingProtection = tapJackingProtectionConfig.isEnabled();

            // Activities in the exception list never get the protection added
            if (tapJackingProtectionConfig.getExceptionList().contains(activity.getClass().getCanonicalName())) {
                enableTapJackingProtection = false;
            }

            // Logged for every activity before any protection decision, including excluded ones.
            SdkEvent.logNewEvent(ACTIVITY_INITIALIZED, null, activity);

            // Check whether the root view already filters touches when obscured
            boolean touchFilteringActive = activity.getWindow().getDecorView().getRootView().getFilterTouchesWhenObscured();

            if (touchFilteringActive) {
                // Existing touch filtering is reported, and nothing is changed.
                SdkEvent.logNewEvent(ACTIVITY_WITH_TAP_JACKING_PROTECTION, null, activity);
                return;
            }

            // We are applying the Tapjacking patch
            if (enableTapJackingProtection) {

                // touch filtering is not enabled but MP allows for remediation, so we apply it

                activity.getWindow().getDecorView().getRootView().setFilterTouchesWhenObscured(true);
                // Only the root view is changed; child views are not touched here.
                SdkEvent.logNewEvent(ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP, null, activity);
            } else {
                SdkEvent.logNewEvent(ACTIVITY_WITHOUT_TAP_JACKING_PROTECTION, null, activity);
            }

        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        }
    }

}
