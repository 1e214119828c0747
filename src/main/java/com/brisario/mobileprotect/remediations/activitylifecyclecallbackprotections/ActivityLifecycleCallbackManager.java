/*
 * Registers one lifecycle callback on the host application so that each activity created
 * afterwards gets tap-jacking protection and then screen-cast protection, both driven by the same
 * config. Only the creation callback does work; the other lifecycle methods are left empty.
 * Activities created before initialize is called never reach the callback, so the call belongs
 * early in the application's startup, as in ExampleApplication.onCreate.
 */
package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brisario.mobileprotect.MobileProtectConfig;

/**
 * Runs the per-activity protections on each activity of the host app as it is created.
 */
public class ActivityLifecycleCallbackManager {

    public static void initialize(Application hostApplication, MobileProtectConfig config) {
        hostApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Android dispatches this from inside the activity's super.onCreate, so window
                // flags that the activity sets before that call are already visible to the
                // protections.
                TapJackingProtection.initialize(activity, config);
                ScreenCastProtection.initialize(activity, config);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
