package cn.gallatec.reader.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests used for signatures.
 */
public class Encrypt {

    /**
     * Lower-case hex SHA-1 of the parts joined in the given order.
     */
    public static String createSHA1Sign(String[] parts) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        for (String part : parts) {
            digest.update(part.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
