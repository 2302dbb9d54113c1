/*
 * Holds one RC4 key and applies it to message bodies, optionally gunzipping after decryption; any
 * failure is rethrown unchecked.
 */
package net.renvatec.cipher;

import app.net.util.GzipUtils;

public class Rc4Session {
    public final String key;

    public Rc4Session(String key) {
        this.key = key;
    }

    public byte[] decryptAndGunzip(byte[] content) {
        try {
            // RC4 is removed first, because the gzip data is only readable after decryption.
            return GzipUtils.gunzip(Rc4Cipher.rc4Crypt(content, key));
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public byte[] rc4Transform(byte[] body) {
        try {

            return Rc4Cipher.rc4Crypt(body, key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
