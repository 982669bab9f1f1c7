/*
 * Encrypts, decrypts and checksums app payloads with the standard JCE classes. encrypt and decrypt
 * share one cipher setup and differ only in mode, so data decrypts only with the same key pair it
 * was encrypted with. Checksums take the key either directly or from TurfWarsApplication.
 */
package unnamed;

import com.solrito.turfwars.TurfWarsApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's payload encryption and checksums. AES/CBC/PKCS5Padding with keyTwo (32 bytes) as the
 * AES key and keyOne (16 bytes) as the IV; checksums are hex HMAC-SHA256 keyed with keyTwo.
 */
public class CryptoUtil {
    public static byte[] encrypt(byte[] keyOne, byte[] keyTwo, byte[] plain) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, keyOne, keyTwo).doFinal(plain);
    }

    public static byte[] decrypt(byte[] keyOne, byte[] keyTwo, byte[] cipherBytes) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, keyOne, keyTwo).doFinal(cipherBytes);
    }

    static Cipher cipher(int mode, byte[] keyOne, byte[] keyTwo) throws GeneralSecurityException {
        // A fresh Cipher is built on every call, so no cipher state carries over between calls.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Keys of the wrong length fail here with InvalidKeyException or
        // InvalidAlgorithmParameterException, both GeneralSecurityExceptions.
        cipher.init(mode, new SecretKeySpec(keyTwo, "AES"), new IvParameterSpec(keyOne));
        return cipher;
    }

    public static String computeChecksum(String text) {
        return computeChecksum(TurfWarsApplication.getInstance().getKeyTwoBytes(), text);
    }

    /**
     * Returns the same value as computeChecksum(text), using the same key.
     */
    public static String sign(String text) {
        return computeChecksum(text);
    }

    public static String computeChecksum(byte[] keyTwo, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyTwo, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // Writes two lowercase hex digits per byte, so the 32-byte HMAC-SHA256 output
                // becomes a 64-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked, so callers need not declare GeneralSecurityException.
            throw new IllegalStateException(e);
        }
    }
}
