/*
 * Calls SecurityProviderInstaller.initialize with the Play services package installed, with no
 * Play services package, and with its flag set to true. Each case checks the single event it
 * stores, or that it stores none. Going by the third test, a true second argument turns
 * installation off and logs nothing.
 */
package com.brisario.mobileprotect.remediations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.brisario.mobileprotect.StoredEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecurityProviderInstallerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logsTheUpdatedProviderWithPlayServices() {
        // Adding the package makes the GoogleApiAvailability stub report success, so the provider
        // update goes ahead.
        shadowOf(app.getPackageManager()).addPackage("com.google.android.gms");

        SecurityProviderInstaller.initialize(app, false);

        assertEquals(List.of("SECURITY_PROVIDER_UPDATED"), StoredEvents.types(app));
    }

    @Test
    public void logsPlayServicesMissing() {
        // No Play services package is installed, so the stub reports it missing and the
        // outdated-or-disabled event is logged.
        SecurityProviderInstaller.initialize(app, false);

        assertEquals(List.of("GOOGLE_PLAY_SERVICES_OUTDATED_DISABLED"), StoredEvents.types(app));
    }

    @Test
    public void logsNothingWhenInstallationIsDisabled() {
        SecurityProviderInstaller.initialize(app, true);

        assertEquals(List.of(), StoredEvents.types(app));
    }
}
