/*
 * Wraps one SharedPreferences file named "FlashLight" in private mode behind a lazily created
 * shared instance. It also defines the key names the app stores values under. Reads return the
 * caller's default when a key is absent. Each put opens its own editor, writes one value and
 * commits synchronously before returning.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Created by the first getInstance call with whatever context is passed then; contexts passed
     * on later calls are ignored.
     */
    static AppPrefs instance;
    private SharedPreferences prefs;

    public static String passcodeKey = "key_passcode";
    public static String fakePasscodeKey = "key_fake_passcode";
    public static String signupDoneKey = "key_signup_done";
    public static String slideShowIntervalKey = "key_slide_show_interval";
    public static String fingerLockKey = "key_finger_lock";
    public static String neverAskAgainKey = "key_never_ask_again";
    public static String counterForLikeUsKey = "key_counter_for_like_us";
    public static String checkOldDataKey = "key_check_old_data2";
    public static String questionKey = "key_quetion";
    public static String answerKey = "key_answer";
    public static String videoPlayerKey = "key_videoplayer";

    /**
     * Public, so a separate wrapper over a different preferences file or mode can also be built
     * directly.
     */
    public AppPrefs(
            Context context,
            String name,
            int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            // All later calls reuse this object, so every caller reads and writes the same
            // "FlashLight" file.
            instance = new AppPrefs(context, "FlashLight", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public boolean getBoolean(
            String key,
            boolean default_val) {

        return prefs.getBoolean(key, default_val);

    }

    public int getInt(
            String key,
            int default_val) {
        return prefs.getInt(key, default_val);
    }

    public String getString(
            String key,
            String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit blocks the calling thread until the write is done, and its boolean result is not
     * passed on; this method returns 0 in every case.
     */
    public int putBoolean(
            String key,
            boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return 0;
    }

    public int putInt(
            String key,
            int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
        return 0;
    }
    /**
     * Same pattern as putBoolean; a null value is handed straight to the editor.
     */
    public int putString(String key,String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        return 0;
    }
}
