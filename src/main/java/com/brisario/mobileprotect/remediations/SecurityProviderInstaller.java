/*
 * Nothing is requested when the disable flag is true. Otherwise the install request is started and
 * initialize returns at once, while the outcome arrives later through the listener. The listener
 * turns each outcome into exactly one SDK event: success, a failure the user can resolve, or any
 * other failure.
 */
package com.brisario.mobileprotect.remediations;

import android.content.Context;
import android.content.Intent;

import com.brisario.mobileprotect.model.SdkEvent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

/**
 * Asks Google Play services to install or update the security provider and logs the outcome
 */
public class SecurityProviderInstaller {

    private static final String SECURITY_PROVIDER_UPDATED = "SECURITY_PROVIDER_UPDATED";
    private static final String GOOGLE_PLAY_SERVICES_OUTDATED_DISABLED = "GOOGLE_PLAY_SERVICES_OUTDATED_DISABLED";
    private static final String GOOGLE_PLAY_SERVICES_UNAVAILABLE = "GOOGLE_PLAY_SERVICES_UNAVAILABLE";

    /**
     * @param context The application context
     * @param isSecurityProviderInstallationDisabled A boolean to indicate if the security provider installation is disabled
     */
    public static void initialize(Context context, boolean isSecurityProviderInstallationDisabled) {
        if (!isSecurityProviderInstallationDisabled) {

            // Asynchronous call, so the caller cannot know the result. Any event is logged only
            // after this method has already returned.
            ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    SdkEvent.logNewEvent(SECURITY_PROVIDER_UPDATED, null, context);
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {
                    // Play services can classify the error code. Resolvable errors are logged as
                    // outdated or disabled Play services, and all other codes as unavailable.
                    if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode))
                        SdkEvent.logNewEvent(GOOGLE_PLAY_SERVICES_OUTDATED_DISABLED, null, context);
                    else
                        SdkEvent.logNewEvent(GOOGLE_PLAY_SERVICES_UNAVAILABLE, null, context);
                }
            });
        }

    }

}
