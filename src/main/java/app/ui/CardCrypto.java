/*
 * Encrypts and decrypts strings with AES, using a key made by MD5-hashing the key string, and
 * carries the ciphertext as uppercase hex. encrypt runs getBytes, encryptBytes and bytesToHex, and
 * decrypt undoes them with hexToBytes, decryptBytes and new String. The two paths must keep the
 * same transformation string and the same key derivation.
 */
package app.ui;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Save data is AES-encrypted with an MD5-derived key and hex-encoded.
public class CardCrypto {
    static final String PASSWORD = "6034";

    public static String decrypt(String key, String ciphertext) throws Exception {
        // Text bytes use the platform default charset in both directions, so encrypt and decrypt
        // must run with the same one.
        byte[] keyBytes = deriveKey(key.getBytes());
        return new String(decryptBytes(keyBytes, hexToBytes(ciphertext)));
    }

    private static byte[] decryptBytes(byte[] keyBytes, byte[] ciphertext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return cipher.doFinal(ciphertext);
    }

    public static String encrypt(String key, String plaintext) throws Exception {
        byte[] keyBytes = deriveKey(key.getBytes());
        return bytesToHex(encryptBytes(keyBytes, plaintext.getBytes()));
    }

    private static byte[] encryptBytes(byte[] keyBytes, byte[] plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return cipher.doFinal(plaintext);
    }

    private static byte[] deriveKey(byte[] seed) throws Exception {
        // An MD5 digest is always 16 bytes, so the AES key is 128 bits whatever the key string's
        // length.
        byte[] digest = MessageDigest.getInstance("MD5").digest(seed);
        return new SecretKeySpec(digest, "AES").getEncoded();
    }

    public static byte[] hexToBytes(String hex) {
        // An odd trailing character is dropped. For example "0AFF" gives {10, -1}, because 255
        // narrows to -1. A non-hex pair throws NumberFormatException.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hex.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(sb, bytes[i]);
        }
        return sb.toString();
    }

    private static void appendHexByte(StringBuffer sb, byte value) {
        String digits = "0123456789ABCDEF";
        // The & 15 masks off the sign extension from >>, so byte -1 yields "FF" and 0x3C yields
        // "3C".
        sb.append(digits.charAt((value >> 4) & 15));
        sb.append(digits.charAt(value & 15));
    }
}
