package com.mirorix.sj.utils;

import com.mirorix.sj.log.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * SHA1withRSA signatures with a base64 PKCS#8 private key.
 */
public class RSASignature {

    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * The base64 (no line breaks) signature of content in charset, or null when it cannot be made.
     */
    public static String sign(String content, String privateKey, String charset) {
        try {
            byte[] keyBytes = Base64.getMimeDecoder().decode(privateKey);
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes(charset));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            Log.e("SJSDK", "RSA sign failed: " + e);
            return null;
        }
    }
}
