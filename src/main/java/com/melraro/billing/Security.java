/*
 * Verifies that a purchase's JSON was signed with the app's RSA key. verifyPurchase rejects empty
 * input, builds a PublicKey from the Base64 X.509 text in generatePublicKey, then hands it to
 * verify. verify decodes the Base64 signature and checks it with SHA1withRSA over the UTF-8 bytes
 * of the data. Bad input or a bad signature yields false, an unreadable key an IOException, and a
 * missing algorithm an IllegalStateException.
 */
package com.melraro.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/** Checks Play purchase signatures: SHA1withRSA over the purchase JSON, with the app's public key. */
public final class Security {

    private static final String TAG = "BillingSecurity";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * No instances; every method is static.
     */
    private Security() {}

    /**
     * True only when signature is a valid signature of signedData under base64PublicKey (an X.509
     * RSA key in Base64). An empty argument or a bad signature gives false; a key that cannot be
     * read throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // The key is parsed first, so an unreadable key throws before the signature is looked at.
        return verify(generatePublicKey(base64PublicKey), signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on text it cannot decode; that is
            // caught below and reported as IOException, as is a key that is not X.509.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A platform without RSA is an environment error, not a bad purchase, so it is not
            // turned into false.
            throw new IllegalStateException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Decoded on its own so that a malformed signature gives false, not the IOException
            // used for the key.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding of the signature failed.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The signature covers bytes, so the JSON must be encoded as UTF-8; the same text in
            // another encoding would not verify.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (InvalidKeyException | SignatureException e) {
            Log.w(TAG, "Signature verification error: " + e);
            return false;
        }
    }
}
