/*
 * Initialises MobileProtect with the example config before each test, then builds activities under
 * Robolectric to see what the creation callback does. A plain activity gets FLAG_SECURE and
 * filtered touches. ExampleActivity is exempt from screen-cast protection and keeps an unsecured
 * window. An activity that sets FLAG_SECURE itself is reported as already protected, with no
 * MobileProtect-added event. Each case is confirmed both on the window and in the stored events.
 */
package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import com.brisario.mobileprotect.MobileProtect;
import com.brisario.mobileprotect.StoredEvents;
import com.brisario.mobileprotect.example.ExampleActivity;
import com.brisario.mobileprotect.example.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleCallbackManagerTest {

    /**
     * An activity that protects its own screen before it is created.
     */
    public static class SecureActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The flag is set before super.onCreate, which dispatches onActivityCreated, so it is
            // already present when the screen-cast protection checks the window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            super.onCreate(savedInstanceState);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initMobileProtect() {
        // This runs before each test, so every activity is built after the callback is registered.
        MobileProtect.init(app, R.xml.mobileprotect);
    }

    private static boolean isSecure(Activity activity) {
        // FLAG_SECURE is one bit of the window flags, so a mask tests it and other flags don't
        // change the result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void protectsAnActivityWithBothProtectionsEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(isSecure(activity));
        // Tap-jacking protection shows as touch filtering, while obscured, on the decor view's
        // root.
        assertTrue(activity.getWindow().getDecorView().getRootView().getFilterTouchesWhenObscured());
        List<String> events = StoredEvents.types(app);
        assertTrue(events.contains("ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP"));
        assertTrue(events.contains("ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP"));
    }

    @Test
    public void leavesTheScreenOfAnExemptActivityAsItWas() {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // ExampleActivity is listed in the example config's screen-cast exceptions, so its window
        // stays unsecured.
        assertFalse(isSecure(activity));
        List<String> events = StoredEvents.types(app);
        assertTrue(events.contains("ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION"));
        assertFalse(events.contains("ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP"));
    }

    @Test
    public void reportsTheAppsOwnScreenProtection() {
        Activity activity = Robolectric.buildActivity(SecureActivity.class).setup().get();

        assertTrue(isSecure(activity));
        List<String> events = StoredEvents.types(app);
        // The app secured the window itself, so the event records existing protection and no
        // MobileProtect-added event appears.
        assertTrue(events.contains("ACTIVITY_WITH_APP_SCREEN_PROTECTION"));
        assertFalse(events.contains("ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP"));
    }
}
