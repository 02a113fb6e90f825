/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. The key is the UTF-8 bytes of the constructor string, and both directions use
 * the same static IV. Because of that, decode reverses only output that encode produced with an
 * equal key string.
 */
package net.evrilin.free.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes256Util {

    private static byte[] ivBytes = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private Key keySpec;

    public Aes256Util(String key) throws UnsupportedEncodingException {
        // SecretKeySpec does not check the length: a key whose UTF-8 form is not 16, 24 or 32
        // bytes fails only later, with InvalidKeyException from Cipher.init.
        this.keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
    }

    public String encode(String str) throws java.io.UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        c.init(Cipher.ENCRYPT_MODE, this.keySpec, iv);
        byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
        // Base64.DEFAULT wraps lines and ends with a newline; decode below accepts that format.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public String decode(String str) throws java.io.UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        c.init(Cipher.DECRYPT_MODE, this.keySpec, iv);
        // A mismatched key or altered input normally fails in doFinal with BadPaddingException.
        byte[] byteStr = Base64.decode(str.getBytes(), Base64.DEFAULT);
        return new String(c.doFinal(byteStr), "UTF-8");
    }
}
