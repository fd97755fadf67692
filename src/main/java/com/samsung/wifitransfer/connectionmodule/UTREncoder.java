package com.samsung.wifitransfer.connectionmodule;

import android.util.Base64;

import com.samsung.wifitransfer.utils.UTRConstant;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the PIN into the WPA passphrase of the soft AP. Both phones must derive the same string
 * from the same PIN, so nothing here may be random.
 */
public class UTREncoder {

    /**
     * AES (key = MD5 of KEY_TAG, IV = SOFTAP_SALT) of the PIN, in Base64 without line breaks.
     * A 4-digit PIN gives 24 printable characters with no quote, a valid WPA passphrase.
     */
    public static String generatePasswordHash(String pPin) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(UTRConstant.HASH_ALGORITHM_TAG);
        // The digest is the AES key; a 16-byte MD5 digest makes it AES-128.
        byte[] key = digest.digest(UTRConstant.KEY_TAG.getBytes(UTRConstant.CHARSET_TAG));

        Cipher cipher = Cipher.getInstance(UTRConstant.AES_MODE_TAG);
        // Key and IV are fixed so the output depends on the PIN alone. Changing the key tag, the
        // salt, the mode or the charset changes every passphrase, and both phones must then change
        // together.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(UTRConstant.SOFTAP_SALT));
        byte[] encrypted = cipher.doFinal(pPin.getBytes(UTRConstant.CHARSET_TAG));

        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
