/*
 * Hashes strings to lowercase hex. md5 and sha256 encode the input as UTF-8, digest it with a new
 * MessageDigest and turn the bytes into hex through bytesToHex. The static entry points delegate
 * to one shared Hash instance, and Crypt, which wraps RSA encryption, is reachable only from
 * inside this class. Failures are printed and reported as a null result.
 */
package com.velvonex.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class Cryptography {

    /**
     * Each call creates a new MessageDigest, so these shared instances keep no state between
     * calls.
     */
    private static Hash hash = new Hash();
    private static Crypt crypt = new Crypt();

    public static String md5(String str) {
        return hash.md5(str);
    }

    public static String sha256(String str) {
        return hash.sha256(str);
    }


    private static class Hash{

        /**
         * Returns 32 hex characters for the 16-byte MD5 digest, or null if the algorithm or the
         * charset is unavailable. A null input throws at getBytes.
         */
        public String md5(String toConvert) {
            String md5 = null;

            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(toConvert.getBytes("UTF-8"));
                md5 = Hash.bytesToHex(messageDigest
                        .digest());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return md5;
        }

        /**
         * Same flow as md5, but it yields 64 hex characters from the 32-byte digest.
         */
        public String sha256(String toEncrypt) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.reset();
                messageDigest.update(toEncrypt.getBytes("UTF-8"));
                final byte[] resultByte = messageDigest.digest();
                return Hash.bytesToHex(resultByte);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;

        }

        private final static char[] hexArray = "0123456789abcdef".toCharArray();
        public static String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[ bytes.length * 2 ];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF stops sign extension. Byte 0xA3 is -93 and becomes 163; 163
                // >>> 4 = 10 gives 'a' and 163 & 0x0F = 3 gives '3', producing "a3".
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }
    }

    private static class Crypt{
        final String ALGORITHM = "RSA";

        public byte[] encrypt(String plainText, PublicKey key) {
            Cipher cipher;
            byte[] encryptedBytes = null;
            try {
                cipher = Cipher.getInstance(ALGORITHM);

                cipher.init(Cipher.ENCRYPT_MODE, key);
                // getBytes() with no charset uses the platform default, unlike the UTF-8 used by
                // the hash methods. Any exception leaves the result null.
                encryptedBytes = cipher.doFinal(plainText.getBytes());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return encryptedBytes;
        }

        public byte[] sign(String plainText, PublicKey key){


            return new byte[0];
        }

        public PublicKey loadPublicKey(String key){
            return null;
        }
    }
}
