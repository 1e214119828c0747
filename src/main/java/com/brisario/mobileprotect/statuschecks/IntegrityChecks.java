package com.brisario.mobileprotect.statuschecks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.brisario.mobileprotect.model.SdkEvent;

import java.io.File;

/**
 * Logs whether the device is rooted and whether the app is debuggable.
 */
public class IntegrityChecks {

    private static final String INSTALLED_ON_ROOTED_DEVICE = "INSTALLED_ON_ROOTED_DEVICE";
    private static final String INSTALLED_AS_DEBUGGABLE_APP = "INSTALLED_AS_DEBUGGABLE_APP";

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    /**
     * @param context The current application Context
     */
    public static void initialize(Context context) {
        // Any exception is only logged, so a failing check never stops the host app from starting.
        try {
            // The two checks are independent: one call may log both events.
            if (isRooted()) {
                SdkEvent.logNewEvent(INSTALLED_ON_ROOTED_DEVICE, null, context);
            }
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                SdkEvent.logNewEvent(INSTALLED_AS_DEBUGGABLE_APP, null, context);
            }
        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        }
    }

    /**
     * A build signed with test-keys, or an su binary on one of the usual paths.
     */
    private static boolean isRooted() {
        // Build.TAGS can be null, and a substring match also catches tag lists such as
        // "release-keys,test-keys".
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // The first su path that exists decides; the remaining paths are not checked.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
