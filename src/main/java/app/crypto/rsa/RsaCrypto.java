/*
 * Restores a Base64 public key that is stored with its letters shifted, parses it as an X.509 RSA
 * public key and encrypts bytes with RSA using PKCS#1 v1.5 padding. unrotateString undoes the
 * letter shift through rotateString and rotateChar. parsePublicKey turns the restored text into a
 * PublicKey through the Android Base64 decoder and KeyFactory. rsaEncrypt then runs one Cipher
 * pass, so callers chain the three steps in that order.
 */
package app.crypto.rsa;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCrypto {

    /**
     * 对公钥字符串做反向字母轮换，还原出 Base64 编码的公钥
     */
    public static String unrotateString(String key, byte[] byteResArray) {
        String resultValue = "";

        try {
            String keyString = new String(key.getBytes("UTF-8"));

            resultValue = rotateString(keyString, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        return resultValue;
    }

    /**
     * Maps each char through rotateChar, so the output has the same length as the input and
     * non-letters pass through unchanged.
     */
    public static String rotateString(String name, boolean forEncrypt) {
        int      lenth          = name.length();
        char[] source        = new char[lenth + 0];
        char[] array         = name.toCharArray();
        for (int i = 0; i < lenth; i++) {
            source[i + 0] = rotateChar(array[i], forEncrypt);
        }
        String result = String.valueOf(source).substring(0, lenth + 0);

        return result;

    }

    /**
     * 轮换加密
     */
    public static char rotateChar(char c, boolean forEncrypt) {

        int     type;
        if (forEncrypt) {
            type = 10;
        } else {
            type = -10;
        }

        // Adding 26 before the modulo keeps the sum non-negative when shifting back. For 'c' with
        // -10: (2 - 10 + 26) % 26 = 18, which gives 's'.
        if (c >= 'a' && c <= 'z') {
            return (char) ('a' + (c - 'a' + type + 26) % 26);
        } else if (c >= 'A' && c <= 'Z') {
            return (char) ('A' + (c - 'A' + type + 26) % 26);
        } else {
            return c;
        }
    }

    /**
     * 使用公钥加密
     *
     * @param publicKey 公钥
     * @return 加密密文的byte数组
     */
    public static byte[] rsaEncrypt(byte[] source, PublicKey publicKey) {
        // Any failure is printed and turned into a null result, so callers must check for null.
        // This includes input longer than the key allows with PKCS#1 padding.
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析 Base64 编码的公钥
     *
     * @param publicKey Base64 编码的公钥
     * @return 公钥
     */
    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        try {
            // Flag 0 is Base64.DEFAULT. The three caught failures are rewrapped as a plain
            // Exception with a message. Other exceptions, such as IllegalArgumentException for bad
            // Base64, propagate unchanged.
            byte[]          keyBytes      = android.util.Base64.decode(publicKey,
                    0);
            X509EncodedKeySpec x509KeySpec   = new X509EncodedKeySpec(keyBytes);
            KeyFactory         keyFactory    = KeyFactory.getInstance("RSA");
            PublicKey          publicKeyRes  = keyFactory.generatePublic(
                    x509KeySpec);

            return publicKeyRes;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }
}
