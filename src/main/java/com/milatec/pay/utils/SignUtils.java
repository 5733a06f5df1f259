package com.milatec.pay.utils;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * RSA signature (SHA1WithRSA) of content's UTF-8 bytes with a Base64 PKCS#8 private key.
     *
     * @return the signature in Base64 (no line breaks), or null when the key cannot sign
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(spec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("SignUtils", "sign failed", e);
            return null;
        }
    }
}
