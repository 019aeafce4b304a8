/*
 * Parses the key from a string resource on every call, encrypts the UTF-8 bytes with RSA and
 * PKCS#1 v1.5 padding, and returns one line of Base64.
 */
package com.calnelor.app.ojiasns.rsa;

import android.content.Context;
import android.util.Base64;

import com.calnelor.app.ojiasns.R;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器公钥(R.string.rsa_public_key, X.509 Base64)加密支付密码, 结果为 Base64.
 */
public class RsaEncryptor {

    public static String encrypt(Context context, String text) {
        try {
            byte[] key = Base64.decode(context.getString(R.string.rsa_public_key), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            // PKCS#1 v1.5 caps the input at the key length in bytes minus 11; a 2048-bit key takes
            // at most 245 bytes.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // NO_WRAP keeps the Base64 output free of line breaks.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure in key parsing, cipher setup or encryption surfaces as one unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
