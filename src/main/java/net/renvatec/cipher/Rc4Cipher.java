/*
 * Implements the RC4 stream cipher: rc4KeySchedule turns the key's default-charset bytes into a
 * 256-byte permutation, and rc4Crypt runs the keystream over the input, so one call both encrypts
 * and decrypts.
 */
package net.renvatec.cipher;

public class Rc4Cipher
{

    public Rc4Cipher()
    {
    }


    /**
     * A fresh permutation is built on each call, so every call starts the keystream from its
     * beginning; the output has the same length as the input.
     */
    public static byte[] rc4Crypt(byte[] input, String key)
    {

        byte[] s = rc4KeySchedule(key);

        byte[] rc4Result = new byte[input.length];

        int i = 0, j = 0;

        for (int n = 0; n < input.length; n++)
        {
            // Masking with 0xff keeps both indices in 0..255 and reads signed bytes as unsigned,
            // e.g. byte -1 becomes 255.
            i = (i + 1) & 0xff;
            j = ((s[i] & 0xff) + j) & 0xff;

            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;

            int t = ((s[i] & 0xff) + (s[j] & 0xff)) & 0xff;
            // XORs one keystream byte into the input byte, so running the result through the same
            // key restores the input.
            rc4Result[n] = (byte) (s[t] ^ input[n]);
        }

        return rc4Result;
    }

    /**
     * rc4 初始化，返回一个大小为256 的byte数组
     * @return 返回一个大小为256 的byte数组, key为空时返回null
     */
    public static byte[] rc4KeySchedule(String key)
    {

        byte[] s = new byte[256];

        for (int i = 0; i < 256; i++)
        {

            s[i] = (byte) i;
        }

        int i = 0, j = 0;

        byte[] keyBytes = key.getBytes();


        int kLength = keyBytes.length;

        // An empty key would make the modulo below divide by zero, so null is returned instead.
        if (kLength == 0)
        {
            return null;
        }

        int n = 0;

        while (i < 256)
        {

            j = ((keyBytes[n] & 0xff) + (s[i] & 0xff) + j) & 0xff;

            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
            i++;
            n++;
            // Key bytes repeat cyclically, e.g. a 3-byte key is read at positions 0,1,2,0,1,2,...
            n %= kLength;

        }
        return s;
    }

}
