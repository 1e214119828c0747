/*
 * Stand-in for Google Play services' SafetyNet, which no registry here serves: it answers from the
 * device, failing every task where the Play services package is missing or disabled. Compiled with
 * the SDK for its tests and kept out of its jar; a host app brings the real one.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SafetyNet {

    /**
     * Package names that count as harmful when installed; empty until a test adds to it.
     */
    public static final Set<String> HARMFUL_PACKAGES = Collections.synchronizedSet(new HashSet<>());

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }

    public static class SafetyNetClient {

        private final Context context;

        SafetyNetClient(Context context) {
            this.context = context;
        }

        private boolean isPlayServicesAvailable() {
            return GoogleApiAvailability.playServicesStatus(context) == GoogleApiAvailability.SUCCESS;
        }

        /**
         * Verify Apps is on unless the global setting package_verifier_enable is 0.
         */
        public Task<VerifyAppsUserResponse> isVerifyAppsEnabled() {
            if (!isPlayServicesAvailable()) {
                return new Task<>(null);
            }
            int setting = Settings.Global.getInt(context.getContentResolver(), "package_verifier_enable", 1);
            return new Task<>(new VerifyAppsUserResponse(setting != 0));
        }

        public Task<HarmfulAppsResponse> listHarmfulApps() {
            if (!isPlayServicesAvailable()) {
                return new Task<>(null);
            }
            // Harmful apps are listed as package names in this stub, unlike Play services, which
            // returns HarmfulAppsData entries.
            List<String> harmfulApps = new ArrayList<>();
            for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                if (HARMFUL_PACKAGES.contains(app.packageName)) {
                    harmfulApps.add(app.packageName);
                }
            }
            return new Task<>(new HarmfulAppsResponse(harmfulApps));
        }
    }

    public static class VerifyAppsUserResponse {

        private final boolean verifyAppsEnabled;

        VerifyAppsUserResponse(boolean verifyAppsEnabled) {
            this.verifyAppsEnabled = verifyAppsEnabled;
        }

        public boolean isVerifyAppsEnabled() {
            return verifyAppsEnabled;
        }
    }

    public static class HarmfulAppsResponse {

        private final List<String> harmfulAppsList;

        HarmfulAppsResponse(List<String> harmfulAppsList) {
            this.harmfulAppsList = harmfulAppsList;
        }

        public List<String> getHarmfulAppsList() {
            return harmfulAppsList;
        }
    }
}
