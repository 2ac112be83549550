package configs;

import com.google.gson.Gson;
import com.zm.common.Kue;

/**
 * The app's shared values, read as fields (Constants.UID) or through their getters and setters
 * (Constants.getUID(), Constants.setIntentKey(...)).
 */
public class Constants {
    /** This build's flavour: it asks the server whether the app is in review. */
    public static final boolean FLAVOR_IS_KING = true;
    /** Whether this build itself is the one made for store review. */
    public static final boolean REVIEW_VERSION = false;
    /** The server base URL; runs and tests point the "app.api_url" system property elsewhere. */
    public static final String API_URL = System.getProperty("app.api_url", "https://api.app.example/");

    public static final String PACKAGE_NAME = "com.ys.peaswalk";
    /**
     * One Gson instance is shared by all parsing in Configs.
     */
    public static Gson gson = new Gson();
    /**
     * BackDialog builds its preference key from this value.
     */
    public static String UID = "";
    /** The app's version, as the H5 pages are told it. */
    public static String VERSION = "1.0.0";
    /** The device's and user's ids the H5 pages are told; empty until known. */
    public static String ANDROID_ID = "";
    public static String IMEI = "";
    public static String UUID = "";
    public static String UDI = "";
    public static String QID = "";
    public static String APPID = "";
    public static String USER_NAME = "";
    /** True until a user signs in. */
    public static boolean IS_TOURIST = true;
    /** The user's sex: 1 male, 2 female. */
    public static int SEX = 1;
    /** The user's invite code; empty until known. */
    public static String INVITE_CODE = "";
    /** "id#city" of the last location. */
    public static String LOCATION = "";
    /** The launch intent's extra still to be handled: its key and value. */
    public static String intentKey = "none";
    public static String intentValue = "";
    /** Whether the news tab is in the bottom navigation. */
    public static boolean KK = false;
    /** Whether the normal (not review) pages are in front. */
    public static boolean currentIsNormalPage = false;
    /** The review state the server sent last. */
    public static boolean DYNC_REVIEW_STATE = false;

    /**
     * Returns the field as it is at the time of the call.
     */
    public static String getUID() {
        return UID;
    }

    public static void setIntentKey(String key) {
        intentKey = key;
    }

    public static void setIntentValue(String value) {
        intentValue = value;
    }

    public static void setKK(boolean kk) {
        KK = kk;
    }

    public static void setCurrentIsNormalPage(boolean normal) {
        currentIsNormalPage = normal;
    }

    /**
     * Fixed at build time, because REVIEW_VERSION is a constant.
     */
    public static boolean isReviewVersion() {
        return REVIEW_VERSION;
    }

    /**
     * Held in memory for this run and saved under "review_state" for later launches.
     */
    public static void saveReviewState(boolean state) {
        DYNC_REVIEW_STATE = state;
        // apply() writes in the background, so the file may lag the field briefly.
        ConfigsKt.spOf(Kue.kue).edit().putBoolean("review_state", state).apply();
    }
}
