package com.brisario.mobileprotect.example;

import android.app.Activity;

/**
 * A plain activity of the example app; MobileProtect protects it as it is created.
 */
public class ExampleActivity extends Activity {
}
