/*
 * Holds the app's shared string keys, link prefixes, backend endpoints and flags as static fields.
 * The shown code reads PurchaseKey for the ad check.
 */
package com.welvator.FutureBaby;

public class Constants {

    public static final String TERMS_CONDITIONS = "https://legal.example/terms-and-conditions";
    public static final String PRIVACY_POLICY = "https://legal.example/privacy-policy";
    /**
     * The store prefixes end in an empty "id=" parameter, so a package name must be appended to
     * form a full link.
     */
    public static final String SHARE_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String CONTACT_EMAIL = "support@mail.example";
    public static final String RATE_TRY = "market://details?id=";
    public static final String RATE_CATCH = "http://play.google.com/store/apps/details?id=";
    public static final String PurchaseKey = "purchased";
    public static final String SharedPref_Name = "mySharedPref";
    /**
     * These keys and values are static but not final, so any code can reassign them at run time.
     */
    public static String DAD_ID = "dadID";
    public static String MOM_ID = "momID";
    public static String AGE_VALUE_KEY = "ageVal";
    public static String AGE_VALUE_BABY = "-125";
    public static String AGE_VALUE_OLD = "50";
    public static String GENDER_VALUE_KEY = "genderVal";
    public static String GENDER_VALUE_BOY = "100";
    public static String GENDER_VALUE_GIRL = "-100";
    public static String SMILE_VALUE_KEY = "smileVal";
    public static String SMILE_VALUE_NORMAL = "0";
    public static String SMILE_VALUE_HAPPY = "100";
    public static String SHOULD_MODIFY_FACE_KEY = "shouldModifyFace";
    public static String SHOULD_MODIFY_FACE_VALUE = "1";
    public static String FATHER_ID_KEY = "father_id";
    public static String MOTHER_ID_KEY = "mother_id";
    /**
     * The backend's base: the "futurebaby.api" system property, https://api.example when it is not
     * set.
     */
    private static final String API_BASE = System.getProperty("futurebaby.api", "https://api.example");
    public static final String api_submit = API_BASE + "/submit";
    public static final String api_align = API_BASE + "/align";
    public static final String NextTimeKey = "nextTime";
    public static final String RateKey = "rated";
    public static final String SKU = "removeads";
    public static final String WeeklySubscription = "weekly";
    public static final boolean isTestModeOn = false;
}
