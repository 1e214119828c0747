/*
 * Runs IntegrityChecks.initialize under Robolectric three times: with test-keys build tags, with
 * the debuggable flag set on the app, and with release-keys tags. Each case checks the single
 * event it stores, or that it stores none.
 */
package com.brisario.mobileprotect.statuschecks;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.brisario.mobileprotect.StoredEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntegrityChecksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logsARootedDeviceForTestKeys() {
        // test-keys tags alone make the root check true, with no su file needed.
        ShadowBuild.setTags("test-keys");

        IntegrityChecks.initialize(app);

        assertEquals(List.of("INSTALLED_ON_ROOTED_DEVICE"), StoredEvents.types(app));
    }

    @Test
    public void logsADebuggableApp() {
        // The list must hold only this event, so the default build tags of the run must not count
        // as rooted.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        IntegrityChecks.initialize(app);

        assertEquals(List.of("INSTALLED_AS_DEBUGGABLE_APP"), StoredEvents.types(app));
    }

    @Test
    public void logsNothingOnACleanDevice() {
        // The test also needs none of the su paths to exist on the machine that runs it.
        ShadowBuild.setTags("release-keys");

        IntegrityChecks.initialize(app);

        assertEquals(List.of(), StoredEvents.types(app));
    }
}
