/*
 * Keeps the current RSA public key and its id in app-private SharedPreferences, and encrypts data
 * with that key as an RsaCipher. encrypt reads the stored key through getRsaKey, then unrotates,
 * parses and encrypts it through RsaCrypto. setRsaKey overwrites both stored values.
 */
package app.crypto.rsa;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.conn.core.crypto.RsaKey;

import net.renvatec.cipher.RsaCipher;

import java.security.PublicKey;

public class RsaKeyStorage implements RsaCipher {

    public Context context;

    public RsaKeyStorage(Context context) {
        this.context = context;
    }

    @Override
    public byte[] encrypt(byte[] source) {
        // The key is re-read and re-parsed on every call. Parse failures become a
        // RuntimeException, while an encryption failure returns null from rsaEncrypt.
        String key = RsaCrypto.unrotateString(getRsaKey().publicKey, source);

        try {
            PublicKey publicKey = RsaCrypto.parsePublicKey(key);

            return RsaCrypto.rsaEncrypt(source, publicKey);
        } catch (Exception e) {
            throw new RuntimeException("RSA 问题", e);
        }
    }

    // 存取
    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("RSA-PREF",
                Context.MODE_PRIVATE);
    }

    @Override
    public void setRsaKey(RsaKey rsaKey) {
        // apply() writes to disk in the background, but getRsaKey in the same process sees the new
        // values at once.
        getPreferences().edit()
                .putInt("PUBLIC_ID", rsaKey.publicId)
                .putString("PUBLIC_KEY", rsaKey.publicKey)
                .apply();
    }

    @Override
    public RsaKey getRsaKey() {
        SharedPreferences preferences = getPreferences();
        // When nothing has been stored yet, a built-in rotated key is returned, paired with id 1.
        String            key         = preferences.getString("PUBLIC_KEY",
                "WSQpWK0QMCaQCSl3NAOLKAEKK4QXKNMLsAULqANsEWnOg/kwLblL+ffcQlj4" +
                "jQ6MCtbxP8QwU1DiXlxt7ZR7qMbzTwBGe0l/YtYMD6BmAo4ffD56iugaKaV+RRNSoR" +
                "jookhIRTMpSZzLWHgZqTE49jyPQYzQCzdcSiqXbSEpQ1Ie2T/1FBXsDoPYvzFo8eaX" +
                "iY51KFQBCgGPD+xbzgSNKAKL");
        int               id          = preferences.getInt("PUBLIC_ID", 1);

        return new RsaKey(id, key);
    }
}
