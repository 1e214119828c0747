package com.brisario.mobileprotect.example;

import android.app.Application;

import com.brisario.mobileprotect.MobileProtect;
import com.brisario.mobileprotect.remediations.SecurityProviderInstaller;

/**
 * The example host app: it starts MobileProtect with its config as it is created.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Init follows super.onCreate() so the application is fully set up before MobileProtect
        // reads its config.
        MobileProtect.init(this, R.xml.mobileprotect);
        // false lets the provider install run and log its outcome; true logs nothing.
        SecurityProviderInstaller.initialize(this, false);
    }
}
