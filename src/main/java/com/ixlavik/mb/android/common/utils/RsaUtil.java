/*
 * RSA helpers that work on Base64-encoded keys: private keys are rebuilt from PKCS#8 bytes and
 * public keys from X.509 bytes through KeyFactory, then handed to Signature (MD5withRSA) or
 * Cipher. Every method rebuilds its key from the string on each call, and no state is shared
 * between calls. decryptJsonSegments chains Base64 decoding, decryptWithPublicKey on each segment,
 * joining and URL decoding. generateKeyPairMap yields a map that getPublicKeyString and
 * getPrivateKeyString turn back into the Base64 strings the other methods take.
 */
package com.ixlavik.mb.android.common.utils;

import com.ixlavik.mb.android.common.net.codec.binary.base64.Base64Codec;

import java.net.URLDecoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于RSA编解码、签名与验签
 */
public final class RsaUtil {

    /**
     * <p>
     * 签名算法:
     * MD5withRSA:用MD5算法对数据摘要加密后再用RSA加密得到最终签名
     * </p>
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /**
     * 非对称密钥算法
     */
    public static final String ALGORITHM_RSA = "RSA";

    /**
     * 公钥
     */
    private static final String PUBLIC_KEY_NAME = "RSAPublicKey";
    /**
     * 私钥
     */
    private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";

    /**
     * 私钥签名
     *
     * @param data             原文
     * @param privateKeyString 私钥(编码后的字符串)
     * @return 签名
     * @throws Exception 签名异常
     */
    private static String signWithPrivateKey(byte[] data, String privateKeyString) throws Exception {
        // 解码私钥
        byte[] keyBytes = new Base64Codec().decode(privateKeyString);
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        // 取私钥对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 签名对象
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        // 初始化签名
        signature.initSign(priKey);
        // 更新原文
        signature.update(data);
        // 执行签名
        return new Base64Codec().encode(signature.sign());
    }

    /**
     * 公钥验签
     *
     * @param data            原文
     * @param publicKeyString 公钥(编码后的字符串)
     * @param signString      签名
     * @return 结果
     * @throws Exception 验签异常
     */
    private static boolean verifySignature(byte[] data, String publicKeyString, String signString) throws Exception {
        // 解码公钥
        byte[] keyBytes = new Base64Codec().decode(publicKeyString);
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        // 取公钥钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        // 签名对象
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        // 初始化验签
        signature.initVerify(pubKey);
        // 更新原文
        signature.update(data);
        // 验证签名是否正常
        return signature.verify(new Base64Codec().decode(signString));
    }

    /**
     * <p>
     * 私钥解密
     * </p>
     *
     * @param encryptedData 已加密数据
     * @param privateKey    私钥(编码后的字符串)
     * @return byte[] 解密数据
     */
    private static byte[] decryptWithPrivateKey(byte[] encryptedData, String privateKey) throws Exception {
        // The key string must be Base64 of PKCS#8 DER bytes; any other content makes
        // generatePrivate throw, and the exception propagates to the caller.
        byte[] keyBytes = new Base64Codec().decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PrivateKey privateKey2 = keyFactory.generatePrivate(pkcs8KeySpec);
        // keyFactory.getAlgorithm() is "RSA", so the cipher uses the provider's default mode and
        // padding for RSA rather than an explicit transformation like the one in
        // decryptWithPublicKey.
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey2);
        // doFinal works on a single RSA block, so encryptedData must be one ciphertext block as
        // long as the modulus, e.g. 128 bytes for a 1024-bit key.
        return cipher.doFinal(encryptedData);
    }

    /**
     * <p>
     * 公钥解密
     * </p>
     * RSA/None/PKCS1Padding
     *
     * @param encryptedData 已加密数据
     * @param publicKey     公钥(编码后的字符串)
     * @return byte[] 解密数据
     * @throws Exception 解密异常
     */
    public static byte[] decryptWithPublicKey(byte[] encryptedData, String publicKey) throws Exception {
        // The key string must be Base64 of X.509 SubjectPublicKeyInfo bytes, the form
        // getPublicKeyString produces from a generated key.
        byte[] keyBytes = new Base64Codec().decode(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PublicKey publicKey2 = keyFactory.generatePublic(x509EncodedKeySpec);
        // Decrypting with a public key under PKCS#1 v1.5 padding reverses data encrypted with the
        // matching private key under the same padding; the padding is stripped and only the
        // original bytes come back.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey2);
        return cipher.doFinal(encryptedData);
    }

    /**
     * <p>解析json array公钥解密</p>
     *
     * @param publicKey    公钥(编码后的字符串)
     * @param jsonEncoding 加密数据
     * @return 解密后的字符串，失败时为 null
     */
    private static String decryptJsonSegments(String publicKey, String jsonEncoding) {
        // Stays null unless every step succeeds, so bad JSON, a bad Base64 segment or a failed
        // decryption all yield null rather than a partial result.
        String data = null;
        try {
            // jsonEncoding must be a JSON array of Base64 strings, each one RSA ciphertext block;
            // an array with two entries gives two decryptions whose plaintexts are joined in array
            // order.
            JSONArray jsonArray = new JSONArray(jsonEncoding);
            StringBuffer stringBuffer = new StringBuffer();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String segment = jsonArray.getString(i);
                byte[] encryptedData = new Base64Codec().decode(segment);
                byte[] decryptedData = RsaUtil.decryptWithPublicKey(encryptedData, publicKey);
                // Each chunk is turned into text with the platform default charset before it is
                // appended.
                String result = new String(decryptedData);
                stringBuffer.append(result);
            }
            // URL decoding runs once on the joined text, so an escape sequence split across two
            // chunks is still decoded; an empty array gives the empty string.
            data = URLDecoder.decode(stringBuffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * <p>
     * 公钥加密
     * </p>
     *
     * @param data      源数据
     * @param publicKey 公钥(编码后的字符串)
     * @return byte[]
     * @throws Exception 加密异常
     */
    private static byte[] encryptWithPublicKey(byte[] data, String publicKey) throws Exception {
        // Same X.509 key format as decryptWithPublicKey.
        byte[] keyBytes = new Base64Codec().decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PublicKey publicKey2 = keyFactory.generatePublic(x509KeySpec);
        // Provider-default RSA transformation, the same choice as in decryptWithPrivateKey.
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey2);
        return cipher.doFinal(data);
    }

    /**
     * <p>
     * 私钥加密
     * </p>
     *
     * @param data       源数据
     * @param privateKey 私钥(编码后的字符串)
     * @return byte[]
     */
    private static byte[] encryptWithPrivateKey(byte[] data, String privateKey) throws Exception {
        // Same PKCS#8 key format as decryptWithPrivateKey.
        byte[] keyBytes = new Base64Codec().decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PrivateKey privateKey2 = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateKey2);
        return cipher.doFinal(data);
    }

    /**
     * <p>
     * 取得私钥
     * </p>
     *
     * @param keyMap 密钥map
     * @return 编码后的私钥字符串
     */
    private static String getPrivateKeyString(Map<String, Object> keyMap) throws Exception {
        // Needs a map built by generateKeyPairMap; a map without PRIVATE_KEY_NAME gives null here
        // and a NullPointerException on getEncoded.
        Key key = (Key) keyMap.get(PRIVATE_KEY_NAME);
        return new Base64Codec().encode(key.getEncoded());
    }

    /**
     * <p>
     * 取得公钥
     * </p>
     *
     * @param keyMap 密钥map
     * @return 编码后的公钥字符串
     */
    private static String getPublicKeyString(Map<String, Object> keyMap) throws Exception {
        // Needs a map holding PUBLIC_KEY_NAME, as generateKeyPairMap builds; otherwise getEncoded
        // throws a NullPointerException.
        Key key = (Key) keyMap.get(PUBLIC_KEY_NAME);
        return new Base64Codec().encode(key.getEncoded());
    }

    /**
     * <p>
     * 初始化密钥
     * </p>
     *
     * @return Map 密钥Map
     */
    private static Map<String, Object> generateKeyPairMap() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA);
        // Keys are 1024 bits, a 128-byte modulus, which bounds how much one doFinal call in this
        // class can encrypt or decrypt.
        keyPairGenerator.initialize(1024);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        // 公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // 私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // Keys go in under the two name constants that getPublicKeyString and getPrivateKeyString
        // read back; the capacity of 2 fits exactly those two entries.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY_NAME, publicKey);
        keyMap.put(PRIVATE_KEY_NAME, privateKey);
        return keyMap;
    }
}
