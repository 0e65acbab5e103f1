/*
 * Stores a user token and a second identifier in the default SharedPreferences, encrypting each
 * value through an ObfuString on write and decrypting it on read. The secret given to ObfuString
 * depends on the API level, so a stored value only decrypts under the same branch that wrote it.
 */
package com.bririvel.communication.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class TokenHolder {
    private static final String TAG = "TokenHolder";
    private static final String XKEY_USER_TOKEN = "keyUserTokenX";
    private static final String XKEY_REEF_SSID = "keyReefsSIDX";

    private final Context context;

    private final ObfuString mObfu;

    /**
     * API levels above N_MR1 and older ones build the ObfuString with different secrets, and the
     * choice is fixed for the life of this instance.
     */
    public TokenHolder(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            this.mObfu = new ObfuString("SEED_PLACEHOLDER");
        } else {
            this.mObfu = new ObfuString("");
        }
    }

    /**
     * Returns the stored value, or defaultVal when the key is absent, and an empty string if
     * preferences access throws NullPointerException. It is synchronized on this instance together
     * with setString.
     */
    private synchronized String getString(String key, String defaultVal) {
        String valStr = "";
        String defVal;
        defVal = defaultVal;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            valStr = prefs.getString(key, defVal);
            Log.d(TAG, "GET: [" + key + "]");
        } catch (NullPointerException npe) {
            Log.e(TAG, "Null pointer exception: getString", npe);
        }
        return valStr;
    }

    private synchronized void setString(String key, String val) {
        Log.d(TAG, "SET: [" + key + "]");
        try {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(key, val);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a get right after it already sees the new value.
            editor.apply();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Null pointer exception: Set string", npe);
        }
    }

    /**
     * defaultVal is also run through decrypt: null or empty values pass unchanged, and anything
     * that fails to decrypt comes back as an empty string.
     */
    public String getUserToken(String defaultVal) {
        final String obfuValue = getString(XKEY_USER_TOKEN, defaultVal);
        return mObfu.decrypt(obfuValue);
    }

    public void setUserToken(String val) {
        final String obfuValue = mObfu.encrypt(val);
        setString(XKEY_USER_TOKEN, obfuValue);
    }

    public String getReefSSID(String defaultVal) {
        final String obfuValue = getString(XKEY_REEF_SSID, defaultVal);
        return mObfu.decrypt(obfuValue);
    }

    public void setReefSSID(String val) {
        final String obfuValue = mObfu.encrypt(val);
        setString(XKEY_REEF_SSID, obfuValue);
    }
}
