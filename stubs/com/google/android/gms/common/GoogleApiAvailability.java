/*
 * Stand-in for Google Play services' GoogleApiAvailability, which no registry here serves: it reads
 * the state of the Play services package from the device. Compiled with the SDK for its tests and
 * kept out of its jar; a host app brings the real one.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * True for the errors a user can mend: Play services missing (1), outdated (2), disabled (3)
     * or not genuine (9).
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /**
     * Whether the Play services package is installed and enabled, as Android shows it.
     */
    public static int playServicesStatus(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(PLAY_SERVICES_PACKAGE,
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            int setting = packageManager.getApplicationEnabledSetting(PLAY_SERVICES_PACKAGE);
            boolean enabled = setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.enabled);
            // Never gives 2: this stub does not check the package version, unlike Play services,
            // which reports an outdated one.
            return enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
