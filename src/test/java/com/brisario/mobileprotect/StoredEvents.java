package com.brisario.mobileprotect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brisario.mobileprotect.model.MobileProtectDbHandler;
import com.brisario.mobileprotect.model.SdkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The types of the events in the store, once what the main thread has pending has run.
 */
public class StoredEvents {

    public static List<String> types(Context context) {
        // Runs everything pending on the main looper first, so events logged from posted tasks are
        // in the store before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> types = new ArrayList<>();
        for (SdkEvent event : new MobileProtectDbHandler(context).getAllSdkEvents()) {
            types.add(event.getEventType());
        }
        return types;
    }
}
