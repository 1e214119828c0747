/*
 * Stand-in for Google Play services' ProviderInstaller, which no registry here serves: the install
 * succeeds where the Play services package is installed and enabled, and fails with its state
 * otherwise. Compiled with the SDK for its tests and kept out of its jar.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;

public class ProviderInstaller {

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    /**
     * Returns at once; the listener hears the outcome on the main thread.
     */
    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
        int status = GoogleApiAvailability.playServicesStatus(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (status == GoogleApiAvailability.SUCCESS) {
                listener.onProviderInstalled();
            } else {
                // Always a null recovery intent here, unlike Play services for user-fixable
                // errors.
                listener.onProviderInstallFailed(status, null);
            }
        });
    }
}
