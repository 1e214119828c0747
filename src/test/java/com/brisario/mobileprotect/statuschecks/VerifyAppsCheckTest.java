/*
 * Runs VerifyAppsCheck.initialize with the example config against the SafetyNet and
 * GoogleApiAvailability stubs. Each test varies whether the Play services package is installed,
 * the package_verifier_enable global setting, and the stub's HARMFUL_PACKAGES set. With Play
 * services installed and the setting at its default, Verify Apps is reported enabled. Setting it
 * to 0 with a listed harmful app installed gives both the disabled event and the harmful-apps
 * event. Without Play services, the check reports Verify Apps disabled.
 */
package com.brisario.mobileprotect.statuschecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.StoredEvents;
import com.brisario.mobileprotect.example.R;
import com.google.android.gms.safetynet.SafetyNet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerifyAppsCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName) {
        shadowOf(app.getPackageManager()).addPackage(packageName);
    }

    private void runCheck() throws Exception {
        // The check takes the config directly, so MobileProtect.init is never called here.
        VerifyAppsCheck.initialize(app, new MobileProtectConfig(app, R.xml.mobileprotect));
    }

    @After
    public void clearHarmfulApps() {
        // HARMFUL_PACKAGES is a static set shared by every test in the process, so it is emptied
        // after each one.
        SafetyNet.HARMFUL_PACKAGES.clear();
    }

    @Test
    public void logsVerifyAppsEnabled() throws Exception {
        install("com.google.android.gms");

        runCheck();

        assertEquals(List.of("INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_ENABLED"), StoredEvents.types(app));
    }

    @Test
    public void logsVerifyAppsDisabledAndHarmfulApps() throws Exception {
        install("com.google.android.gms");
        // The harmful package must be installed as well as listed, since listHarmfulApps reports
        // only installed packages.
        install("com.example.harmful");
        SafetyNet.HARMFUL_PACKAGES.add("com.example.harmful");
        // The stub reads 0 as Verify Apps off; when the setting is missing, its default of 1
        // counts as on.
        Settings.Global.putInt(app.getContentResolver(), "package_verifier_enable", 0);

        runCheck();

        List<String> events = StoredEvents.types(app);
        assertTrue(events.contains("INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED"));
        assertTrue(events.contains("INSTALLED_ON_DEVICE_WITH_HARMFUL_APPS"));
    }

    @Test
    public void reportsVerifyAppsDisabledWithoutPlayServices() throws Exception {
        // Without Play services, the stub's task carries no response, and the check then reports
        // Verify Apps as disabled.
        runCheck();

        assertEquals(List.of("INSTALLED_ON_DEVICE_WITH_VERIFY_APPS_DISABLED"), StoredEvents.types(app));
    }
}
