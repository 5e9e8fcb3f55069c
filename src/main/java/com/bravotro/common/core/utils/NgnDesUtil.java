/*
 * Encrypts and decrypts byte data with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. encode passes a string's bytes and a built-in key string to
 * encryptToBase64. decodeValue reverses the process by Base64-decoding its input and handing the
 * bytes to decode with a key string the caller supplies. Both directions build the DES key the
 * same way, from the default-charset bytes of the key string, and each direction uses a fixed
 * 8-byte IV.
 */
package com.bravotro.common.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NgnDesUtil {

    /**
     * des加密算法方式
     */
    public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    /**
     * 加密并转为Base64
     */
    private static String encryptToBase64(String mKey, byte[] data) {
        try {
            byte[] iv = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};
            // DESKeySpec uses only the first 8 bytes of the key string and throws if there are
            // fewer, so a short key ends in the null return below.
            DESKeySpec desKeySpec = new DESKeySpec(mKey.getBytes());
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = secretKeyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            byte [] result = cipher.doFinal(data);
            // NO_WRAP keeps the Base64 text on a single line with no line breaks.
            return new String(Base64.encode(result, Base64.NO_WRAP), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, including a short key or a missing cipher, becomes a null result
            // instead of an exception.
            return null;
        }
    }

    /**
     * 解密
     */
    public static byte[] decode(String decodePass, byte[] bytes) throws Exception {
        try {
            DESKeySpec dks = new DESKeySpec(decodePass.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec("12345678".getBytes()));
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            // Failures are rethrown wrapped in a plain Exception, so callers such as decodeValue
            // decide how to handle them.
            throw new   Exception(e);
        }
    }

    public static String decodeValue(String pass, String value)  {
        // Stays the empty string when Base64 decoding or decryption fails, because the catch below
        // leaves it untouched.
        String result = "";
        try {
            byte[] decoded;
            if(System.getProperty("os.name") != null && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux"))){
                decoded = decode(pass, Base64.decode(value, Base64.DEFAULT));
            }else{
                decoded = decode(pass, Base64.decode(value, Base64.DEFAULT));
            }
             // Decrypted bytes become text with the platform default charset.
             result = new String(decoded);
        } catch (Exception e) {
        }
        return result;
    }

    public static String encode(String password){
        try {
            // Uses the built-in key string, so decodeValue must be given the same key string to
            // read this output back.
            String encryptStr = encryptToBase64("changeme", password.getBytes());
            return encryptStr;
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }
}
