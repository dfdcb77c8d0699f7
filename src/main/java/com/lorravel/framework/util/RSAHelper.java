/*
 * Generates RSA key pairs and encrypts or decrypts text with them, passing keys and ciphertext as
 * Base64 without line breaks. genKeyPair returns a map that getPublicKey and getPrivateKey read by
 * fixed names. The encrypt and decrypt methods rebuild a key from its Base64 text and run doFinal
 * over the data in chunks sized from the key's modulus.
 */
package com.lorravel.framework.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA keys and data as Base64 text: public keys X.509, private keys PKCS#8, PKCS#1 padding.
 */
public class RSAHelper {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";
    private static final int KEY_SIZE = 1024;
    /** bytes that PKCS#1 padding takes from each encrypted block */
    private static final int PADDING_SIZE = 11;

    public static Map<String, Object> genKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY, keyPair.getPublic());
        keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
        return keyMap;
    }

    public static String getPublicKey(Map<String, Object> keyMap) {
        return Base64.encodeToString(((Key) keyMap.get(PUBLIC_KEY)).getEncoded(), Base64.NO_WRAP);
    }

    public static String getPrivateKey(Map<String, Object> keyMap) {
        return Base64.encodeToString(((Key) keyMap.get(PRIVATE_KEY)).getEncoded(), Base64.NO_WRAP);
    }

    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        Key key = KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        // Plaintext is cut into chunks of blockSize - 11 bytes. For example, 300 bytes with a
        // 1024-bit key become chunks of 117, 117 and 66, giving 3 x 128 = 384 ciphertext bytes.
        byte[] encrypted = doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes("utf-8"), blockSize(key) - PADDING_SIZE);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
        // Ciphertext is split at whole modulus-sized blocks, so its length must be a multiple of
        // blockSize, as encryptByPublicKey produces. The decrypted chunks are joined before UTF-8
        // decoding, so a character split across two chunks still decodes correctly.
        return new String(doFinal(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP), blockSize(key)), "utf-8");
    }

    private static int blockSize(Key key) {
        // Rounds the modulus bit length up to whole bytes; for example, 1024 bits gives (1024 + 7)
        // / 8 = 128.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    /**
     * Runs the cipher over the data one block at a time, so that data longer than one RSA block works.
     */
    private static byte[] doFinal(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk gets its own doFinal call. Empty data skips the loop and returns an empty
        // array without using the cipher.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
