package com.bririvel.communication.misc;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This is a low-level obfuscation component to harden persisted data.
 * Payload will be obfuscated with PBEWithMD5AndDES algo (character set UTF-8) and Base64 encoded.
 * <p>
 * NOTE: This is not the best approach to handle secrets! This isn't bullet-proof, instead it represents a poor man's security.
 */

class ObfuString {

    private static final String TAG = "OBF";

    private static final String UTF8 = "utf-8";
    private static final String KEY_FACTORY_ID = "PBEWithMD5AndDES";

    private char[] localSeed;
    private byte[] localSalt;

    /**
     * The salt is the secret reversed, encoded as UTF-8, so one secret always gives the same key
     * and salt. For example, the secret "abc" gives the salt bytes of "cba".
     */
    ObfuString(final String secret) {
        this.localSeed = secret.toCharArray();
        byte[] saltBytes;
        try {
            // use reverse as salt
            final String reversed = new StringBuilder(secret).reverse().toString();
            // use UTF-8
            saltBytes = reversed.getBytes(UTF8);
        } catch (Exception ignore) {
            // If encoding fails, a fixed salt is used instead. Data written with it can only be
            // read back while the same fallback applies.
            Log.e(TAG, "Can't generate salt. ", ignore);
            final byte[] defaultSalt = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            saltBytes = defaultSalt;
        }
        this.localSalt = saltBytes;
    }

    /**
     * Null or empty input is returned unchanged. Any failure is logged and returns "", so an empty
     * result does not say which of the two happened.
     */
    String encrypt(final String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return plainText;
        }
        String encr = "";
        try {
            // plain text
            final byte[] plain = plainText.getBytes(UTF8);
            // seed / key
            final PBEKeySpec keySpec = new PBEKeySpec(localSeed);
            SecretKeyFactory kf = SecretKeyFactory.getInstance(KEY_FACTORY_ID);
            SecretKey key = kf.generateSecret(keySpec);
            // Cipher
            Cipher cipher = Cipher.getInstance(KEY_FACTORY_ID);
            // AlgoParams
            final PBEParameterSpec parameters = new PBEParameterSpec(localSalt, 20);
            cipher.init(Cipher.ENCRYPT_MODE, key, parameters);
            // NO_WRAP keeps the text on one line with no line breaks, which the DEFAULT decoding
            // in decrypt accepts.
            encr = new String(Base64.encode(cipher.doFinal(plain), Base64.NO_WRAP), UTF8);
        } catch (Exception ex) {
            Log.e(TAG, "Can't encrypt. ", ex);
        }
        return encr;
    }

    /**
     * Works like encrypt. Null or empty input is returned as is. A bad Base64 string, a wrong key
     * or bad padding is logged and returns "".
     */
    public String decrypt(final String encrText) {
        if (TextUtils.isEmpty(encrText)) {
            return encrText;
        }
        String plain = "";
        try {
            // cipher text
            final byte[] encr = Base64.decode(encrText, Base64.DEFAULT);
            // seed / key
            final PBEKeySpec keySpec = new PBEKeySpec(localSeed);
            SecretKeyFactory kf = SecretKeyFactory.getInstance(KEY_FACTORY_ID);
            SecretKey key = kf.generateSecret(keySpec);
            // Cipher
            Cipher cipher = Cipher.getInstance(KEY_FACTORY_ID);
            // AlgoParams
            final PBEParameterSpec parameters = new PBEParameterSpec(localSalt, 20);
            cipher.init(Cipher.DECRYPT_MODE, key, parameters);
            plain = new String(cipher.doFinal(encr), UTF8);
        } catch (Exception ex) {
            Log.e(TAG, "Can't decrypt. ", ex);
        }
        return plain;
    }

}
