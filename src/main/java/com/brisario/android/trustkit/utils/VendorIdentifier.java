package com.brisario.android.trustkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random identifier of this install of the app, made on first use and kept in its preferences.
 */
public class VendorIdentifier {

    private static final String PREFERENCES_NAME = "vendor_identifier";
    private static final String VENDOR_ID = "vendorId";

    /**
     * Synchronized so two first calls cannot each store a different UUID. After apply(), later
     * reads in this process already see the new value.
     */
    public static synchronized String getOrCreate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String vendorId = preferences.getString(VENDOR_ID, null);
        if (vendorId == null) {
            vendorId = UUID.randomUUID().toString();
            preferences.edit().putString(VENDOR_ID, vendorId).apply();
        }
        return vendorId;
    }
}
