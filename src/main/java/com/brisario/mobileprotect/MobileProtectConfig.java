/*
 * Reads the SDK settings from an XML resource into an API key and a map of per-feature settings.
 * The constructor first fills the map with a default IndividualConfig for each name in configKeys.
 * It then walks the XML events in order: a start tag named after a feature opens a new current
 * config, and Enabled, Package and Activity tags write into that current config. The feature's end
 * tag then stores the current config in place of the default. Feature names missing from the XML
 * keep their default entry.
 */
package com.brisario.mobileprotect;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MobileProtectConfig {

    private int trustkitXmlConfigResId = -1;
    private String mobileProtectApiKey = "";

    private HashMap<String, IndividualConfig> individualConfigMap = new LinkedHashMap<>();

    public static final String ROOT_DETECTION = "RootDetection";
    public static final String PHOTO_ACCESS = "PhotoAccess";
    public static final String CONTACTS = "Contacts";
    public static final String WEBVIEWS = "Webviews";
    public static final String VERIFY_APPS = "VerifyApps";
    public static final String EXIF_LOCATION = "ExifLocation";
    public static final String DATA_AT_REST_CHECK = "DataAtRestCheck";
    public static final String DEVICE_IDENTIFIERS = "DeviceIdentifiers";
    public static final String DEVICE_LOCATION = "DeviceLocation";
    public static final String DEBUGGER_PROTECTION = "DebuggerDetection";
    public static final String CAMERA = "Camera";
    public static final String TAPJACKING_PROTECTION = "TapJackingProtection";
    public static final String SCREENCAST_PROTECTION = "ScreenCastingProtection";
    /**
     * The defaults and the parser's feature-tag test both use this list. A tag that is not in it
     * and is not AUTH_TOKEN, Enabled, Package or Activity is passed over.
     */
    public static String[] configKeys = {CAMERA, DATA_AT_REST_CHECK, DEBUGGER_PROTECTION, DEVICE_IDENTIFIERS,
                                            DEVICE_LOCATION, EXIF_LOCATION, ROOT_DETECTION, TAPJACKING_PROTECTION,
                                            SCREENCAST_PROTECTION, VERIFY_APPS, PHOTO_ACCESS, CONTACTS, WEBVIEWS};

    public int getTrustkitXmlConfigResId() {
        return trustkitXmlConfigResId;
    }

    public String getMobileProtectApiKey() {
        return mobileProtectApiKey;
    }


    public MobileProtectConfig(Context context, int configResId) throws Exception {

        XmlResourceParser xmlConfigParser;
        IndividualConfig individualConfig = null;

        // get default config hashmap from static method
        individualConfigMap = getDefaultMobileProtectConfig();
        // Any failure here or while parsing propagates out of the constructor to the caller.
        xmlConfigParser = context.getResources().getXml(configResId);

        try {
            int xmlEventType = xmlConfigParser.getEventType(); // will return START_DOCUMENT

            // read document till it has not reached its end
            while (xmlEventType != XmlPullParser.END_DOCUMENT) {

                switch(xmlEventType) {

                    case XmlPullParser.START_TAG:
                        // nextText returns the element's text and leaves the parser on that
                        // element's end tag, so the next() at the bottom of the loop moves past
                        // it. Double quotes are stripped, so the text "abc" in quotes becomes abc.
                        if (xmlConfigParser.getName().equals("AUTH_TOKEN")) {
                            mobileProtectApiKey = xmlConfigParser.nextText().replaceAll("\"", "");
                        } else if (Arrays.asList(configKeys).contains(xmlConfigParser.getName())){
                            // Starts a fresh config for this feature, which replaces the previous
                            // current one; the following child tags fill it in.
                            individualConfig = new IndividualConfig(xmlConfigParser.getName());
                        } else if (xmlConfigParser.getName().equals("Enabled")){

                            individualConfig.setEnabled(getBooleanValFromStr(xmlConfigParser.nextText().replaceAll("\"", "")));
                        }  else if(xmlConfigParser.getName().equals("Package")
                                || xmlConfigParser.getName().equals("Activity")){

                            // Each Package or Activity element adds one entry to the current
                            // feature's exception list.
                            individualConfig.getExceptionList()
                                    .add(xmlConfigParser.nextText().replaceAll("\"", ""));
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        if (Arrays.asList(configKeys).contains(xmlConfigParser.getName())) {
                            // Replaces the default entry for this feature. If the same feature
                            // element appears twice, the later one wins.
                            individualConfigMap.put(individualConfig.getConfigName(), individualConfig);
                        }
                        break;
                }

                xmlEventType = xmlConfigParser.next();
            }
        } finally {
            // Closed on every path, including a config that throws while it is read.
            xmlConfigParser.close();
        }

    }

    /**
     * LinkedHashMap keeps configKeys order, and a later put on an existing key keeps that key's
     * position.
     */
    private HashMap<String, IndividualConfig> getDefaultMobileProtectConfig() {

        HashMap<String, IndividualConfig> defaultConfig = new LinkedHashMap<>();

        for (String key : configKeys) {
            defaultConfig.put(key, new IndividualConfig(key));
        }

        return defaultConfig;
    }

    private boolean getBooleanValFromStr(String str) {
        // Only exact "true" or "True" count as enabled; "TRUE", "1" or an empty string give false.
        return str.equals("true") || str.equals("True");
    }

    public HashMap<String, IndividualConfig> getIndividualConfigMap() {
        return individualConfigMap;
    }
}
