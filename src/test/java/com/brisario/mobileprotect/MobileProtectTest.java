/*
 * Drives MobileProtect.init under Robolectric. A first call with the example config runs the
 * one-time checks, stores their events and clears the first-run flag in the mp_values preferences.
 * A second call adds no events. A resource that is not a config leaves the static _config null and
 * logs an error under the MP_ANDROID tag.
 */
package com.brisario.mobileprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisario.mobileprotect.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileProtectTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstInitRunsTheOneTimeChecksAndLaterOnesDoNot() {
        // test-keys build tags make the root check report a rooted device, which gives the first
        // expected event.
        ShadowBuild.setTags("test-keys");

        MobileProtect.init(app, R.xml.mobileprotect);

        // Verify Apps counts as disabled here because no Play services package is installed in
        // this test.
        assertEquals(List.of("INSTALLED_ON_ROOTED_DEVICE", "INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED"),
                StoredEvents.types(app));
        // The default passed is true, so reading false proves that init wrote the flag.
        assertFalse(app.getSharedPreferences("mp_values", 0).getBoolean(MobileProtect.IS_FIRST_RUN, true));

        MobileProtect.init(app, R.xml.mobileprotect);

        assertEquals(2, StoredEvents.types(app).size());
    }

    @Test
    public void initWithAResourceThatIsNoConfigLogsTheError() {
        // The field is static and may still hold a config from an earlier test in the same
        // process, so it is cleared first.
        MobileProtect._config = null;

        MobileProtect.init(app, android.R.string.ok);

        assertNull(MobileProtect._config);
        assertTrue(ShadowLog.getLogsForTag("MP_ANDROID").stream()
                .anyMatch(log -> log.msg.startsWith("Error in mobileprotect configuration file")));
    }
}
