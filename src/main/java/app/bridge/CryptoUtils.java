package app.bridge;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding shared with the server and the stored preferences: AES/CBC over UTF-8, as Base64.
 * Never returns null; an empty value stays empty.
 */
public class CryptoUtils {
    private static final byte[] key = "OupiParentApp#16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A value that is not in this encoding decrypts to an empty string.
     */
    public static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
