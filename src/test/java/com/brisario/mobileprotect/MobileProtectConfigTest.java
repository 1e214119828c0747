/*
 * Parses two XML config resources of the example app through MobileProtectConfig and checks the
 * API key, each feature's enabled flag and its exception list. It also checks that the feature map
 * holds one entry for every key in configKeys. A feature the XML leaves out therefore comes back
 * disabled with an empty exception list instead of being absent from the map.
 */
package com.brisario.mobileprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisario.mobileprotect.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobileProtectConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheExampleConfig() throws Exception {
        // The config is built straight from the resource id, apart from MobileProtect.init and its
        // static config.
        MobileProtectConfig config = new MobileProtectConfig(app, R.xml.mobileprotect);
        Map<String, IndividualConfig> features = config.getIndividualConfigMap();

        assertEquals("example-api-key", config.getMobileProtectApiKey());
        assertTrue(features.get(MobileProtectConfig.TAPJACKING_PROTECTION).isEnabled());
        IndividualConfig screenCasting = features.get(MobileProtectConfig.SCREENCAST_PROTECTION);
        assertTrue(screenCasting.isEnabled());
        assertEquals(List.of("com.brisario.mobileprotect.example.ExampleActivity"), screenCasting.getExceptionList());

        // features the XML leaves out keep their default entry
        assertEquals(MobileProtectConfig.configKeys.length, features.size());
        // Camera is the sample default entry: it must read as disabled and have no exceptions.
        IndividualConfig camera = features.get(MobileProtectConfig.CAMERA);
        assertFalse(camera.isEnabled());
        assertTrue(camera.getExceptionList().isEmpty());
    }

    @Test
    public void enabledCountsAsOnForTrueAndTrueOnly() throws Exception {
        // The rules XML tests how the enabled value is read: only tap-jacking is expected on, with
        // one exempt package.
        Map<String, IndividualConfig> features =
                new MobileProtectConfig(app, R.xml.mobileprotect_rules).getIndividualConfigMap();

        IndividualConfig tapJacking = features.get(MobileProtectConfig.TAPJACKING_PROTECTION);
        assertTrue(tapJacking.isEnabled());
        assertEquals(List.of("com.example.trusted"), tapJacking.getExceptionList());
        assertFalse(features.get(MobileProtectConfig.SCREENCAST_PROTECTION).isEnabled());
        assertFalse(features.get(MobileProtectConfig.VERIFY_APPS).isEnabled());
    }
}
